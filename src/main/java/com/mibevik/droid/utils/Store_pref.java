/*
 * Persists app state in one private preferences file: each setter opens a fresh editor, writes a
 * single key and commits it synchronously, while each getter reads with a fixed default. The User
 * is stored as Gson JSON under "user" and parsed back on read.
 */
package com.mibevik.droid.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mibevik.droid.datamodels.User;

public class Store_pref {

	Context context;
    Gson gson = new GsonBuilder().create();
	SharedPreferences pref_master;
	/**
	 * Shared by all setters and valid only after open_editor; each setter calls open_editor first,
	 * so a write never reuses an editor from an earlier call.
	 */
	SharedPreferences.Editor editor_pref_master;
	
	public Store_pref(Context context){
	
		this.context = context;
		pref_master = context.getSharedPreferences("Live_Streming_App_pref",Context.MODE_PRIVATE);
		//editor is open only when u want to write something.
	}
	
	
	
	//method to open editor, if u want to add in preference.
	public void open_editor(){
		// edit() returns a new Editor each time, so every setter starts with an empty set of
		// pending changes.
		editor_pref_master = pref_master.edit();
	}
	

	/*

	USER

	 */

	public void setUser(User user){
		open_editor();

		String json = gson.toJson(user);

		editor_pref_master.putString("user", json);
		editor_pref_master.commit();
	}

	public User getUser(){
		String userS = pref_master.getString("user", "");
		// With nothing saved, the empty default reaches Gson, which returns null for empty input,
		// so callers get null rather than an exception.
		User new_User = gson.fromJson(userS,User.class);
		return new_User;
	}


	
	/*

	FIRST TIME INSTALL

	 */

	public void setinstall(Boolean install){
		open_editor();
		editor_pref_master.putBoolean("install", install);
		editor_pref_master.commit();
	}

	public Boolean getinstall(){
		return pref_master.getBoolean("install",false);
	}
	
	
	/*

	Is logged in?

	 */

	public void setLoggedin(Boolean logedin){
		open_editor();
		editor_pref_master.putBoolean("logedin", logedin);
		editor_pref_master.commit();
	}

	public Boolean getLogedin(){
		return pref_master.getBoolean("logedin",false);
	}


	/*

	GCM notifications enabled?

	 */

	public void setGCMEnable(Boolean gcmenable){
		open_editor();
		editor_pref_master.putBoolean("gcmenable", gcmenable);
		editor_pref_master.commit();
	}

	public Boolean getGCMEnable(){
		// Defaults to true, unlike the other flags, so notifications count as enabled until they
		// are explicitly turned off.
		return pref_master.getBoolean("gcmenable",true);
	}
	
	
	/*

	GCM Registration ID

	 */

	public void setgcm(String gcm){
		open_editor();
		editor_pref_master.putString("gcm", gcm);
		editor_pref_master.commit();
	}

	public String getgcm(){
		return pref_master.getString("gcm", "000");
	}
	
	
	/*

	Timestamp

	 */

	public void setTimestamp(long timestamp){
		open_editor();
		editor_pref_master.putLong("timestamp", timestamp);
		editor_pref_master.commit();
	}

	public long gettimestamp(){
		return pref_master.getLong("timestamp",1);
	}
	
	
	/*

	Live user

	 */

	public void setliveuser(String liveuser){
		open_editor();
		editor_pref_master.putString("liveuser", liveuser);
		editor_pref_master.commit();
	}

	public String getliveuser(){
		return pref_master.getString("liveuser", "");
	}

    	
	/*

	Password

	 */

	public void setPwd(String pwd){
		open_editor();
		editor_pref_master.putString("pwd", pwd);
		editor_pref_master.commit();
	}

	public String getPwd(){
		return pref_master.getString("pwd", "");
	}




	public void removeAll(){
		open_editor();
		// Clears every key in this file, including the stored user and the login flag.
		editor_pref_master.clear();
		editor_pref_master.commit();
	}

	public void setNewUserId(String stNewUserId)
	{
		open_editor();
		// put returns the same Editor, so the commit can be chained onto it.
		editor_pref_master.putString("NewUserId", stNewUserId).commit();
	}

	public void setOldUserId(String stOldUserId)
	{
		open_editor();
		editor_pref_master.putString("OldUserId", stOldUserId).commit();
	}

	public String getNewUserId()
	{
		return pref_master.getString("NewUserId", "");
	}

	public String getOldUserId()
	{
		return pref_master.getString("OldUserId", "");
	}

	public boolean IsContainKey(String stKey)
	{
		// Checks presence only, whatever the stored value or its type, so it can tell a saved
		// empty string from a missing key.
		return pref_master.contains(stKey);
	}

	
}
