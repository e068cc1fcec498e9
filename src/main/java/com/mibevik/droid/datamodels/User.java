/*
 * Maps a user record for Gson: the SerializedName annotations let some fields fill from
 * alternative keys, while plain fields bind by their own names. Two picker methods choose one
 * image from a list, fall back to the first entry when none is flagged, and return null for a null
 * or empty list. Most other members are plain accessors over the fields.
 */
package com.mibevik.droid.datamodels;

import com.google.gson.annotations.SerializedName;
import com.mibevik.droid.controller.Wink;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class User {

	int iblocked/*I or U blocked*/;
	int youblocked/*U blocked me*/;

	String
	username,
	status,
	modified_date,
	isdeleted,
	created_date,
	unique_identifier,
	firstName,
	lastName;

	Wink wink;



	/**
	 * Gson reads this from "_id", "user_id" or "id", and writes it back as "_id", so a serialized
	 * and reloaded User keeps its id.
	 */
	@SerializedName(alternate = {"user_id", "id"}, value = "_id")
	String id;


	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	int verification_status;
	String location_name,location_place_id;
	/**
	 * Accepts either "register_type" or "source" on input, and is always written as
	 * "register_type".
	 */
	@SerializedName(alternate = "source", value = "register_type")
	String register_type;

	List<Picture> pictures = new ArrayList<Picture>();

	/**
	 * Returns the first entry whose default_image is exactly "1", and falls back to the first
	 * entry when none is flagged. Comparing from the literal side means a null flag simply fails
	 * to match. For [A("0"), B("1"), C("1")] it returns B, and for [A("0")] it returns A.
	 */
	public Profile_img getDefaultImage() {
		// setProfile_images can store null, so both a null list and an empty list give null
		// instead of an exception.
		if (profile_images == null || profile_images.isEmpty()) return null;
		for (Profile_img pro_img : profile_images) {
			if ("1".equals(pro_img.default_image))
				return pro_img;
		}
		return this.getProfile_images().get(0);
	}

	List<Profile_img> profile_images =  new ArrayList<Profile_img>();





	@SerializedName("filter")
	Filter filter;



	public Wink getWink() {
		return wink;
	}

	public int getIblocked() {
		return iblocked;
	}

	public void setIblocked(int iblocked) {
		this.iblocked = iblocked;
	}

	public int getYoublocked() {
		return youblocked;
	}

	public void setYoublocked(int youblocked) {
		this.youblocked = youblocked;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getModified_date() {
		return modified_date;
	}

	public void setModified_date(String modified_date) {
		this.modified_date = modified_date;
	}

	public String getIsdeleted() {
		return isdeleted;
	}

	public void setIsdeleted(String isdeleted) {
		this.isdeleted = isdeleted;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUnique_identifier() {
		return unique_identifier;
	}

	public void setUnique_identifier(String unique_identifier) {
		this.unique_identifier = unique_identifier;
	}

	public String getCreated_date() {
		return created_date;
	}

	public void setCreated_date(String created_date) {
		this.created_date = created_date;
	}
	
	
	 public String getGender() {
	        return gender;
	    }

	    public void setGender(String gender) {
	        this.gender = gender;
	    }

	    public String getDob() {
	        return dob;
	    }

	    public void setDob(String dob) {
	        this.dob = dob;
	    }
	/**
	 * Accepts "dob" or "birth_date" on input, and is written as "dob".
	 */
	@SerializedName(alternate = "birth_date",value ="dob")
	String dob;
	String gender;
	@SerializedName(value = "email_id")
	String emailId;
	


	public int getVerification_status() {
		return verification_status;
	}

	public void setVerification_status(int verification_status) {
		this.verification_status = verification_status;
	}

	public String getLocation_name() {
		return location_name;
	}

	public void setLocation_name(String location_name) {
		this.location_name = location_name;
	}

	public String getLocation_place_id() {
		return location_place_id;
	}

	public void setLocation_place_id(String location_place_id) {
		this.location_place_id = location_place_id;
	}

	public List<Picture> getPictures() {
		return pictures;
	}

	/**
	 * Makes the same selection as getDefaultImage, but over pictures and using Picture.isProfile
	 * as the flag; it returns null for a null or empty list.
	 */
	public Picture getProfilePicture() {
		if (pictures == null || pictures.isEmpty()) return null;
		for (Picture pi : pictures) {
			if (pi.isProfile()) return pi;
		}
		return pictures.get(0);
	}

	public List<Profile_img> getProfile_images() {
		return profile_images;
	}

	public void setProfile_images(List<Profile_img> profile_images) {
		this.profile_images = profile_images;
	}

	public String getRegister_type() {
		return register_type;
	}

	public void setRegister_type(String register_type) {
		this.register_type = register_type;
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}
	
}
