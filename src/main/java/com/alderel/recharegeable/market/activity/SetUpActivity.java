/*
 * Runs the settings screen. initTitle loads three notification flags (master, bill reminder,
 * promotion) from PushData into fields and paints them. Each click handler passes its field to a
 * switch method, which inverts it, repaints, saves it and returns the new value for the field to
 * keep. Turning the master switch off hides the bill and promotion rows. Clearing the cache goes
 * through a confirmation dialog, then a progress dialog, while a background thread deletes cached
 * files and the SIM_SAVEDATA store.
 */
package com.alderel.recharegeable.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.base.BaseActivity;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.dialog.CircularProgressDialog;
import com.alderel.recharegeable.market.dialog.PromtDialog;
import com.alderel.recharegeable.market.push.PushData;
import com.alderel.recharegeable.market.statistic.Statistic;
import com.alderel.recharegeable.market.utils.SPFSUtils;

/**
 * 
 * Class Name:SetUpActivity Function: 设置
 * 
 */
public class SetUpActivity extends BaseActivity {

    private static final String TAG = "SetUpActivity";

    /**
     * In-memory copy of the stored master switch, replaced by the return value of
     * switchPushOnOffStatus on each tap so the next tap inverts the current value.
     */
    private boolean pushFlag;
    private boolean billPushFlag;
    
    /**
     * Both dialog fields use null to mean none is open; the close methods null them after closing,
     * and clearCache reuses the progress dialog only while it is non-null.
     */
    private PromtDialog clearTipDialog;
    private CircularProgressDialog clearCahceDialog;

    protected TextView TextTitle;
    protected Button BtnBackSudoku, BtnTitleBack, BtnAccountMag;

    protected LinearLayout clearCache;
    
    protected RelativeLayout in_off, remind_view, Acceptance_view, SalesAcceptance_view;
    protected ImageView on_off_image, remind_image,SalesAcceptance_image;
    private boolean promotionPushFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup);

        // Must run after setContentView, because every findViewById lookup in initTitle searches
        // the layout set there.
        initTitle();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Runs on every return to the foreground, not only at creation, so the button image
        // follows the user type stored at that moment.
        if (BtnAccountMag != null) {
            if (AccountInfo.getUserType(this) != 1) {
                /* 用户类型不为1时显示“完善资料”按钮 */
                BtnAccountMag.setBackgroundResource(R.drawable.title_completeinfo);
            } else {
                /* 否则显示“账户管理”按钮 */
                BtnAccountMag.setBackgroundResource(R.drawable.title_accmag);
            }
        }
    }

    protected void initTitle() {

        TextTitle = (TextView) findViewById(R.id.TextTitle);
        BtnBackSudoku = (Button) findViewById(R.id.BtnBackSudoku);
        BtnTitleBack = (Button) findViewById(R.id.BtnTitleBack);
        BtnAccountMag = (Button) findViewById(R.id.BtnAccountMag);
        TextTitle.setText(R.string.more_setting);

        clearCache = (LinearLayout)findViewById(R.id.ll_clear_cache);
        clearCache.setClickable(true);
        
        in_off = (RelativeLayout) findViewById(R.id.In_off);
        remind_view = (RelativeLayout) findViewById(R.id.remind);
        SalesAcceptance_view = (RelativeLayout) findViewById(R.id.SalesAcceptance);

        on_off_image = (ImageView) findViewById(R.id.On_Off_image);
        remind_image = (ImageView) findViewById(R.id.remind_image);
        SalesAcceptance_image = (ImageView) findViewById(R.id.SalesAcceptance_iamge);
        
        // The three flags are read once here; the set methods below only paint them, and nothing
        // is saved until a switch method runs.
        this.pushFlag = PushData.getPushStatus(this);
        this.billPushFlag = PushData.getBillPushStatus(this);
        this.promotionPushFlag = PushData.getPromotionPushStatus(this);

        // The master switch is painted first; it also sets whether the bill and promotion rows are
        // visible.
        setPushOnOffStatus(this.pushFlag);
        setBillOnOffStatus(this.billPushFlag);
        setPromotionOnOffStatus(this.promotionPushFlag);
        
        // The Acceptance row is hidden on each creation and gets no click handler here.
        RelativeLayout acceptance = (RelativeLayout) findViewById(R.id.Acceptance);
        acceptance.setVisibility(View.GONE);
        
        /* 返回按钮事件 */
        BtnTitleBack.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                finish();
            }
        });
        
        /* 右侧按钮事件 */
        BtnAccountMag.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                    Intent intent = new Intent(SetUpActivity.this,
                                    AccountMgActivity.class);
                    startActivity(intent);
                
            }
        });
        
        /* 通知管理选项组 */
        /* 通知开关 */
        this.on_off_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the switch image takes the master tap, while the bill and promotion options
                // react to taps anywhere on their rows.
                pushFlag = switchPushOnOffStatus(pushFlag);
            }
        });
        
        remind_view.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                billPushFlag = switchBillOnOffStatus(billPushFlag);
            }
        });
        
        this.SalesAcceptance_view.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                promotionPushFlag = switchPromotionOnOffStatus(promotionPushFlag);
            }
        });
        
        /*清除缓存点击事件*/
        clearCache.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createClearTipDialog();
            }
        });
    }
    
    /**
     * Clearing the reference after close lets the next clearCache call build a fresh progress
     * dialog.
     */
    public void closeClearCacheDialog() {
    	
    	if(clearCahceDialog != null) {
    		clearCahceDialog.close();
    		clearCahceDialog = null;
    	}
    }
    
    public void closeClearTipDialog() {
    	
    	if(clearTipDialog != null) {
    		clearTipDialog.dismiss();
    		clearTipDialog = null;
    	}
    }
    
    /**
     * A new prompt is built on each tap, replacing any reference held in clearTipDialog.
     */
    public void createClearTipDialog() {
    	
    	clearTipDialog = PromtDialog.getPromtDialog(this);
    	clearTipDialog.setDialogTitleText("清除缓存");
    	clearTipDialog.setDialogContentText("您确定要清除数据缓存吗?");
    	clearTipDialog.setDialogLeftButtonText("取消");
    	clearTipDialog.setDialogLeftButtonOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	
		    	closeClearTipDialog();
			}
    	});
    	clearTipDialog.setDialogRightButtonText("确定");
    	clearTipDialog.setDialogRightButtonOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	
		    	// The prompt is closed before clearing starts, so only the progress dialog stays
		    	// on screen while the clear runs.
		    	closeClearTipDialog();
		    	clearCache();
			}
    	});
    	clearTipDialog.show();
    }
       
    /**
     * Shows the progress dialog, then starts a thread that waits 2000 ms before any deletion,
     * clears the file cache, wipes the stored data named SIM_SAVEDATA through SPFSUtils, and
     * closes the dialog.
     */
    private void clearCache() {
    	
    	if(clearCahceDialog == null) {
    	
    		clearCahceDialog = CircularProgressDialog.getCircularProgressDialog(this);
		    clearCahceDialog.setContent(R.string.clearCache);
		    clearCahceDialog.setCloseState(View.GONE);
    	}

    	clearCahceDialog.show();
    	
    	/* 等待2秒后清除文件缓存和SIM保存数据 */
    	new Thread() {

    		private final int span = 2000;
    		
    		@Override
			public void run() {

    			try {
					sleep(span);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
    			FileCache.ClearAllDir();
    			SPFSUtils.cleanAllData(SetUpActivity.this, "SIM_SAVEDATA");
    			closeClearCacheDialog();
    		}
    	}.start();
    }

    /**
     * Only repaints. When off, both sub-rows are hidden but their saved flags stay as they were;
     * for example, a saved bill flag of true stays true while its row is hidden.
     */
    private void setPushOnOffStatus(boolean flag) {

       if (flag) {
            this.on_off_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_on));
            this.SalesAcceptance_view.setVisibility(View.VISIBLE);
            this.remind_view.setVisibility(View.VISIBLE);
        } else {
            this.on_off_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_off));
            this.SalesAcceptance_view.setVisibility(View.GONE);
            this.remind_view.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the inverse of flag, then repaints and saves it. A statistic event follows: code 7
     * when the switch turns on, code 6 when it turns off, both with "0". Example: flag true gives
     * newFlag false, hides both sub-rows, saves false and sends event 6.
     */
    private boolean switchPushOnOffStatus(boolean flag) {

        boolean newFlag = true;
        if (flag) {
            newFlag = false;
        }

        setPushOnOffStatus(newFlag);
        PushData.setPushStatus(this, newFlag);

        if (newFlag) {
            Statistic.getInstance().onPushEvent(this, 7, "0");
        } else {
            Statistic.getInstance().onPushEvent(this, 6, "0");
        }

        return newFlag;
    }

    /**
     * Paints the bill reminder check box as checked or unchecked and saves nothing.
     */
    private void setBillOnOffStatus(boolean flag) {
        
        if (flag) {
            this.remind_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.checked_bg));
        } else {
            this.remind_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.unchecked_bg));
        }
    }

    /**
     * Same invert, repaint and save sequence as the master switch, with no statistic event; the
     * caller stores the return value in billPushFlag.
     */
    private boolean switchBillOnOffStatus(boolean flag) {

        boolean newFlag = true;
        if (flag) {
            newFlag = false;
        }

        setBillOnOffStatus(newFlag);
        PushData.setBillPushStatus(this, newFlag);

        return newFlag;
    }
    
    /**
     * Paints the promotion check box as checked or unchecked and saves nothing.
     */
    private void setPromotionOnOffStatus(boolean flag) {
        
        if (flag) {
            this.SalesAcceptance_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.checked_bg));
        } else {
            this.SalesAcceptance_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.unchecked_bg));
        }
    }
    
    /**
     * Inverts flag, repaints and saves it through PushData.setPromotionPushStatus. The caller
     * keeps the result in promotionPushFlag, so a false flag becomes true, is saved, and shows the
     * checked image.
     */
    private boolean switchPromotionOnOffStatus(boolean flag) {
        
        boolean newFlag = true;
        if (flag) {
            newFlag = false;
        }
        
        setPromotionOnOffStatus(newFlag);
        PushData.setPromotionPushStatus(this, newFlag);
        
        return newFlag;
    }
    
}
