package com.alderel.recharegeable.market.ImageManager.Worker;

import java.util.ArrayList;
import java.util.List;

/**
 * A synchronized list of user names that allows duplicates. personIn adds one entry each call, and
 * personOut removes only one.
 */
public class UniqueID {
    public static UniqueID instance = null;
    private List<String> personsInRoom = new ArrayList<String>();
    
    /** @UniqueID
     */
    public static synchronized UniqueID getInstance() {
        if(instance == null) {
        	instance = new UniqueID();
        }
        return instance;
    }

    private UniqueID() {}

    /** @boolean a person already in to check if the user already download the resource
     */
    public synchronized boolean personAlreadyIn(String user) {
        if (user == null) {
			return false;
		}
        for (int i=personsInRoom.size()-1; i>=0; i--) {
			String name = personsInRoom.get(i);
			
			if (name.equals(user)) {
				return true;
			}
		}
        return false;
    }
    
    /** @void  person in the room
     */
    public synchronized void personIn(String user) {
        if (user != null) {
			personsInRoom.add(user);
		}
    }

    /** @void  person out of the room
     */
    public synchronized void personOut(String user) {
        if (user != null) {
        	// Scans from the end and removes the newest matching entry, or the first null it
        	// meets, then stops.
        	for (int i=personsInRoom.size()-1; i>=0; i--) {
    			String name = personsInRoom.get(i);
    			if (name == null) {
    				personsInRoom.remove(i);		//remove null
    				break;
    			}else if(name.equals(user)) {
    				personsInRoom.remove(i);		//remove match
    				break;
    			}
    		}
		}
    }
}
