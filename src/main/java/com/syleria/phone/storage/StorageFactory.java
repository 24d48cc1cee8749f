/*
 * Maps EXTERNAL or INTERNAL to the matching singleton storage. The context is used only for
 * INTERNAL, and any other value returns null.
 */
package com.syleria.phone.storage;

import android.content.Context;

public class StorageFactory {
	
	public static final int EXTERNAL = 0;
	
	public static final int INTERNAL = 1;
	
	
	public static Storage create(Context context, int location) {
		
		Storage storage = null;
		switch (location) {
		case EXTERNAL:{
			storage = ExternalStorage.getInstance();
		}
		break;
		
		case INTERNAL:{
			storage = InternalStorage.getInstance(context);
		}
		
		break;

		default:
			break;
		}
		
		return storage;
	}
}
