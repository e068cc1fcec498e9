/*
 * Lets the user edit a locally stored profile and send the changes to the server: their gender,
 * which genders they are looking for, an age range, first name, birth date, and up to three
 * pictures. onCreate loads the User from Store_pref and fills the views through updateUser. The
 * click and seekbar listeners change the in-memory user directly, and only the OK button sends the
 * whole user with DataController.updateUserProfile. Uploading, deleting and choosing the profile
 * picture each use their own DataController call. After each success the user is written back to
 * Store_pref and the picture pager is rebuilt by refreshData. The progressdialog field is shared:
 * it is created by the OK button or by takePicture and dismissed by whichever callback finishes.
 */
package com.mibevik.droid.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.LinearLayout
import android.widget.Toast

import com.bumptech.glide.Glide
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener
import com.miguelbcr.ui.rx_paparazzo.RxPaparazzo
import com.miguelbcr.ui.rx_paparazzo.entities.Response
import com.mibevik.droid.R
import com.mibevik.droid.controller.DataController
import com.mibevik.droid.datamodels.User
import com.mibevik.droid.utils.Store_pref

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import kotlinx.android.synthetic.main.activity_edit_profile.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.ISODateTimeFormat

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class EditProfileActivity : AppCompatActivity() {
    /**
     * Read once in onCreate and rewritten after every successful server change, so the stored user
     * follows the last confirmed state.
     */
    lateinit var mStore_pref: Store_pref
    /**
     * Working copy edited by every listener and read by GalleryAdapter; a successful save replaces
     * it with the server's version.
     */
    lateinit var user: User
    /**
     * A single reference shared by all flows, so a newly created dialog replaces the reference to
     * any earlier one.
     */
    var progressdialog: ProgressDialog? = null
    var adapter: GalleryAdapter? = null
    var fromSettings: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        // A missing intent, extras or key gives false, which sends a successful save on to
        // CheckInActivity instead of back.
        fromSettings = intent?.extras?.getBoolean("fromSettings") ?: false
        mStore_pref = Store_pref(this)
        // user must be set before updateUser runs, because updateUser and GalleryAdapter's init
        // read it.
        user = mStore_pref.getUser()
        updateUser()

        iAmFemaleImg.setOnClickListener { updateGender(false) }
        iAmFemaleTxt.setOnClickListener { updateGender(false) }
        iAmMaleImg.setOnClickListener { updateGender(true) }
        iAmMaleTxt.setOnClickListener { updateGender(true) }
        // Each look-for button flips only its own flag and keeps the other one, so both, one or
        // neither can be chosen; with men=true and women=false, tapping female gives men=true and
        // women=true.
        lookForFemaleImg.setOnClickListener { updateLookingFor(user.filter.interestedInMen, !user.filter.interestedInWomen) }
        lookForFemaleTxt.setOnClickListener { updateLookingFor(user.filter.interestedInMen, !user.filter.interestedInWomen) }
        lookForMaleImg.setOnClickListener { updateLookingFor(!user.filter.interestedInMen, user.filter.interestedInWomen) }
        lookForMaleTxt.setOnClickListener { updateLookingFor(!user.filter.interestedInMen, user.filter.interestedInWomen) }
        rangeSeekbar.setOnRangeSeekbarChangeListener(object : OnRangeSeekbarChangeListener {

            override fun valueChanged(minValue: Number?, maxValue: Number?) {
                // Values are cut to Int and kept only in user.filter until the OK button sends
                // them.
                user.filter.ageMin = minValue!!.toInt()
                user.filter.ageMax = maxValue!!.toInt()
                minTxt.text = minValue.toString()
                maxTxt.text = maxValue.toString()
            }
        })

        okButton.setOnClickListener {
            // An empty first name blocks the save and marks the field with an error instead.
            if (firstNameTxt.length() > 0) {
                user.firstName = firstNameTxt.text.toString()
                progressdialog = ProgressDialog(this)
                progressdialog!!.setMessage(getString(R.string.please_wait))
                progressdialog!!.show()
                DataController.updateUserProfile(user).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ response ->
                    progressdialog?.dismiss()
                    // With no data in the response, the dialog closes and the screen stays as it
                    // is.
                    if (response.data != null) {
                        user = response.data
                        mStore_pref.setUser(user)
                        if (fromSettings) {
                            onBackPressed()
                        } else {
                            val i = Intent(this, CheckInActivity::class.java)
                            startActivity(i)
                        }
                    }
                }) {
                    // Local edits stay in user, so the user can tap OK again after the error
                    // toast.
                    progressdialog?.dismiss()
                    Toast.makeText(this, getString(R.string.error_save), Toast.LENGTH_SHORT).show()
                }
            } else
                firstNameTxt.error = getString(R.string.you_must_first_name)
        }
    }

    /**
     * Fills the views from user once, then attaches the birth-date picker, whose chosen value is
     * written back into user.
     */
    private fun updateUser() {
        adapter = GalleryAdapter(this)
        viewPager.setAdapter(adapter);

        // Any gender value other than "male" is shown as female.
        updateGender(user.gender == "male")
        updateLookingFor(user.filter.interestedInMen, user.filter.interestedInWomen)
        firstNameTxt.setText(user.firstName)
        rangeSeekbar.setMinStartValue(user.filter.ageMin.toFloat())
        rangeSeekbar.setMaxStartValue(user.filter.ageMax.toFloat())
        // The two start values only take effect on the seekbar after apply().
        rangeSeekbar.apply()
        // user.dob must hold an ISO date-time; the parsed value keeps the offset found in the
        // string.
        var dt = DateTime.parse(user.dob, ISODateTimeFormat.dateTime().withOffsetParsed());
        dateTxt.setText(dt.toString(DateTimeFormat.fullDate()))
        // Computed once, so the picker's limit is 18 years before the moment this screen was
        // filled.
        var max = DateTime.now().minusYears(18);
        dateTxt.setOnClickListener {
            // DatePickerDialog months are zero-based, Joda months start at 1
            var datePickerDialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
                dt = DateTime().withYear(year).withMonthOfYear(month + 1).withDayOfMonth(day)
                // dt is captured, so the next time the picker opens it starts at the date just
                // picked; the value also keeps the current time of day from DateTime().
                dateTxt.setText(dt.toString(DateTimeFormat.fullDate()))
                // Stored in ISO form so the parse in updateUser can read it back.
                user.dob = dt.toString(ISODateTimeFormat.dateTime())
            }, dt.getYear(), dt.getMonthOfYear() - 1, dt.getDayOfMonth());

            datePickerDialog.datePicker.maxDate = max.millis

            datePickerDialog.show()
        }
    }

    private fun updateGender(male: Boolean) {
        iAmFemaleImg.setImageResource(if (male) R.drawable.female else R.drawable.female_selected)
        iAmMaleImg.setImageResource(if (male) R.drawable.female_selected else R.drawable.female)
        // Only the strings "male" and "female" are ever written from this screen.
        user.gender = if (male) "male" else "female"
    }

    private fun updateLookingFor(male: Boolean, female: Boolean) {
        lookForFemaleImg.setImageResource(if (female) R.drawable.female_selected else R.drawable.female)
        lookForMaleImg.setImageResource(if (male) R.drawable.female_selected else R.drawable.female)
        user.filter.interestedInMen = male
        user.filter.interestedInWomen = female
    }

    /**
     * The picture is removed locally only after the server confirms; removeAll drops every entry
     * with that id.
     */
    fun deletePicture(toDelete: String) {
        DataController.deletePicture(toDelete).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
            Log.i("YAY", "YAY")
            progressdialog?.dismiss()
            user.pictures.removeAll { it.id == toDelete }
            mStore_pref.setUser(user)
            refreshData()
        }) { error ->
            Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()
            progressdialog?.dismiss()

        }
    }

    /**
     * The picture is picked and cropped on the io scheduler. The dialog is shown on the main
     * thread, the multipart body is built and uploaded on io, and the result is applied on main.
     */
    fun takePicture(position: Int, usingCam: Boolean) {
        RxPaparazzo.takeImage(this).crop().let {
            if (usingCam)
                it.usingCamera()
            else
                it.usingGallery()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext({
                    progressdialog = ProgressDialog(this)
                    progressdialog!!.setMessage(getString(R.string.please_wait))
                    progressdialog!!.show()
                })
                .observeOn(Schedulers.io())
                .flatMap { response: Response<EditProfileActivity, String> ->
                    if (response.resultCode() != Activity.RESULT_OK) {
                        // A cancelled or failed pick ends the stream in the error handler below,
                        // which shows this message as a toast.
                        throw Error(getString(R.string.cann_user))
                    }
                    val url: String = response.data()
                    val file = File(url)
                    // The MIME type comes from the file extension, so "photo.jpg" gives "jpg" and
                    // then "image/jpeg".
                    val ext = MimeTypeMap.getFileExtensionFromUrl(url)
                    val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                    val mediaType = MediaType.parse(type)
                    val requestFile = RequestBody.create(mediaType, file)
                    // The server receives the image in the form field "file" under the file's own
                    // name.
                    val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
                    // Only an upload from the first pager slot passes true.
                    return@flatMap DataController.uploadPicture(body, position == 0)
                }
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                    progressdialog?.dismiss()
                    // The server's picture is appended and the pager is rebuilt, which moves the
                    // add slot one place on or removes it at three pictures.
                    user.pictures.add(response.data)
                    mStore_pref.setUser(user)
                    refreshData()
                }) { error ->
                    Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()
                    progressdialog?.dismiss()
                }
    }

    /**
     * Builds a new adapter rather than notifying the old one; setting an adapter resets the page,
     * so the current index is saved first and restored after.
     */
    fun refreshData() {
        val currentItem = viewPager.currentItem
        adapter = GalleryAdapter(this)
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentItem)
    }

    /**
     * Shows one page per picture plus a trailing add slot, capped at three pages.
     */
    inner class GalleryAdapter(context: Context) : PagerAdapter() {
        val mLayoutInflater: LayoutInflater
        init {
            // If no picture is flagged as profile, the first one is flagged locally; the server is
            // not told.
            if (user.pictures.firstOrNull { it.isProfile } == null)
                user.pictures.firstOrNull()?.isProfile = true
            mLayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun isViewFromObject(view: View?, `object`: Any?): Boolean {
            // Each page's key is its own root LinearLayout, as returned by instantiateItem.
            return view === `object` as LinearLayout
        }

        override fun getCount(): Int {
            // With 0 pictures there is 1 page (the add slot); with 2 there are 3 pages; with 3
            // there are 3 pages and no add slot.
            return Math.min(user.pictures.size + 1, 3)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView = mLayoutInflater.inflate(R.layout.adapter_edit_profile, container, false);
            // Last slot adds a new picture while fewer than three exist
            if (position >= count - 1 && user.pictures.size != 3) {
                val r = resources
                // The add slot gets a thin white border of 1dp.
                itemView.findViewById<CircleImageView>(R.id.user_img2).setBorderColor(resources.getColor(R.color.white))
                itemView.findViewById<CircleImageView>(R.id.user_img2).borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, r.displayMetrics).toInt()
                itemView.setOnClickListener(View.OnClickListener {
                    // Camera and gallery both upload through takePicture with this slot's
                    // position.
                    AlertDialog.Builder(this@EditProfileActivity).setPositiveButton(getString(R.string.using_cam)) { dialog, which ->
                        dialog.dismiss()
                        takePicture(position, true)
                    }.setNeutralButton(getString(R.string.using_gal)) { dialog, which ->
                        dialog.dismiss()
                        takePicture(position, false)
                    }.setTitle(getString(R.string.choose_pict)).show()
                })
            } else {
                // position indexes pictures directly; this is valid because the add slot, when
                // present, is always the last page.
                val picture = user.pictures.get(position)
                try {
                    // Load errors are caught and printed, so the page is still built without an
                    // image.
                    Glide.with(this@EditProfileActivity).load(picture.url).into(itemView.findViewById<CircleImageView>(R.id.user_img2))

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val r = resources
                // The profile picture gets a 4dp red accent border, and the others get a 1dp white
                // one.
                if (picture.isProfile) {

                    itemView.findViewById<CircleImageView>(R.id.user_img2).setBorderColor(r.getColor(R.color.red_accent))
                    itemView.findViewById<CircleImageView>(R.id.user_img2).borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, r.displayMetrics).toInt()
                } else {
                    itemView.findViewById<CircleImageView>(R.id.user_img2).setBorderColor(r.getColor(R.color.white))
                    itemView.findViewById<CircleImageView>(R.id.user_img2).borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, r.displayMetrics).toInt()
                }
                itemView.setOnClickListener(View.OnClickListener {
                    AlertDialog.Builder(this@EditProfileActivity).setPositiveButton(getString(R.string.set_as_profile)) { dialog, _ ->
                        dialog.dismiss()
                        DataController.setProfilePicture(picture.id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                            Log.i("YAY", "YAY")
                            progressdialog?.dismiss()
                            // Every flag is cleared before this one is set, so only one picture
                            // stays marked as profile.
                            user.pictures.forEach { it.isProfile = false }
                            picture.isProfile = true
                            refreshData()
                            mStore_pref.setUser(user)
                        }) { error ->
                            Toast.makeText(this@EditProfileActivity, error.message, Toast.LENGTH_SHORT).show()
                            progressdialog?.dismiss()

                        }
                    }.setNeutralButton(getString(R.string.cancel)) { dialog, which -> dialog.dismiss() }
                            .setNegativeButton(getString(R.string.delete)) { dialog, which ->
                                dialog.dismiss()
                                deletePicture(picture.id)
                            }.setTitle(getString(R.string.whataction)).show()
                })
            }
            // The inflated view is added here and also returned as the page key, matching
            // isViewFromObject and destroyItem.
            container.addView(itemView)

            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // The key is the page's root view, so it can be removed from the container directly.
            container.removeView(obj as LinearLayout)
        }

    }

}
