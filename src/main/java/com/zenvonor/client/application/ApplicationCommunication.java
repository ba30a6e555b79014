/*
 * Supplies one process-wide FacadeContext, created lazily under a class lock on the first
 * getInstance call; the constructor ignores the context it receives and keeps no state.
 */
package com.zenvonor.client.application;

import android.content.Context;

import crm.app.facade.FacadeContext;

public class ApplicationCommunication implements FacadeContext{
	
	
	private static FacadeContext instance;
	
	public synchronized static FacadeContext getInstance( Context context){
		if( instance==null ){
			instance = new ApplicationCommunication( context );
		}
		return instance;
	}
	
	private ApplicationCommunication( Context context ){
	}

}
