/*
 * Loads a file and parses its whole contents as one JSON object, returning null if the file cannot
 * be read or is not valid JSON.
 */
package com.alderel.recharegeable.market.json;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

public class JsonUtil {

	public static JSONObject getJsonFromFile(String filePath) {
		JSONObject json = null;
		try {		
		  	File file = new File(filePath);
		    FileInputStream fin = new FileInputStream(file);
		    int length = fin.available();
		    byte [] buffer = new byte[length];
		    StringBuilder sb = new StringBuilder("");
		    
		    // Reads chunks sized by available() until read returns no bytes, decoding each chunk
		    // with the default charset.
		    while(true){
		    	int hasRead = fin.read(buffer);
		    	if(hasRead > 0){
		    		sb.append(new String(buffer,0,hasRead));
		    	}else{
		    		break;
		    	}
		    }
		    fin.close();
		    json=new JSONObject(sb.toString());	  	    
		} catch (Exception e) {
		}
	    return json;	
	}
	
}
