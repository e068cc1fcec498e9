/*
 * Holds one profile image entry as plain string fields behind getters and setters; getDebug builds
 * a sample entry whose path varies with the given position and which is flagged as the default.
 */
package com.mibevik.droid.datamodels;

public class Profile_img {

	String upp_id,user_id,image_path,default_image;

	public static Profile_img getDebug(int pos) {
		Profile_img pimg = new Profile_img();
		// The string "1" is what User.getDefaultImage compares against, so this sample entry is
		// picked as the default.
		pimg.default_image = "1";
		pimg.image_path = "http://lorempixel.com/800/800/people/"+pos+"/";
		return pimg;
	}


	public Profile_img() {
	}

	public Profile_img(String image_path){
		this.image_path=image_path;
	}

	public String getUpp_id() {
		return upp_id;
	}

	public void setUpp_id(String upp_id) {
		this.upp_id = upp_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public String getDefault_image() {
		return default_image;
	}

	public void setDefault_image(String default_image) {
		this.default_image = default_image;
	}


}
