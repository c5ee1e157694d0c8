/*
 * Lets the user pick a picture from the public Pictures directory for another screen. onCreate
 * sets up a three-column grid and either loads the files at once or asks for storage read
 * permission, which onRequestPermissionsResult answers by loading them once granted. loadImages
 * builds the path list and an inline adapter that draws each file with Glide. A tap passes the
 * path to onImagePicked, which writes it into the AppPrefs key the TYPE extra selects and closes,
 * so the caller reads the choice from preferences when it resumes.
 */
package com.zenrilia.faketext.fakemessage.gallery

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zenrilia.faketext.fakemessage.R
import com.zenrilia.faketext.fakemessage.gallery.listener.ImagePathListener
import com.zenrilia.faketext.fakemessage.utils.AppPrefs

/**
 * Shows the pictures on the device's storage. A tap stores the picked path under the key that
 * the caller's TYPE extra names (none is Home's own avatar) and closes.
 */
class GalleryActivity : AppCompatActivity(), ImagePathListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        findViewById<ImageView>(R.id.mImgBack).setOnClickListener { finish() }
        // The layout manager is set here rather than in loadImages because the adapter may only
        // arrive later, after the permission answer.
        findViewById<RecyclerView>(R.id.mRcvGallery).layoutManager = GridLayoutManager(this, 3)
        val permission = Manifest.permission.READ_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages()
        } else {
            // The answer arrives in onRequestPermissionsResult; a denial leaves the grid without
            // an adapter.
            ActivityCompat.requestPermissions(this, arrayOf(permission), 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // firstOrNull treats an empty result, as when the request is interrupted, the same as a
        // denial.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) loadImages()
    }

    private fun loadImages() {
        // Only direct children of the directory are listed, matched on a lower-cased extension so
        // IMG.JPG counts; listFiles gives null when the directory cannot be read, which becomes an
        // empty grid. Newest files come first.
        val images = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            .listFiles { file -> file.extension.lowercase() in setOf("jpg", "jpeg", "png", "gif", "webp") }
            ?.sortedByDescending { it.lastModified() }?.map { it.absolutePath } ?: emptyList()
        findViewById<RecyclerView>(R.id.mRcvGallery).adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = images.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val image = ImageView(parent.context)
                // Width -1 is MATCH_PARENT; the height is a third of the grid's width, so with
                // three columns a 1080-pixel grid gets 360-pixel cells.
                image.layoutParams = ViewGroup.LayoutParams(-1, parent.width / 3)
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                return object : RecyclerView.ViewHolder(image) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                Glide.with(this@GalleryActivity).load(images[position]).into(holder.itemView as ImageView)
                // The position is read at tap time rather than captured at bind, so a recycled
                // holder picks the file it currently shows.
                holder.itemView.setOnClickListener { onImagePicked(images[holder.adapterPosition]) }
            }
        }
    }

    override fun onImagePicked(path: String) {
        // A missing TYPE reads as -1 and falls to Home's own avatar key; for example TYPE 18
        // writes key_story, which My story reads back as STORY_PATH_KEY.
        val key = when (intent.getIntExtra("TYPE", -1)) {
            1 -> AppPrefs.KEY_AVATAR
            18 -> AppPrefs.KEY_STORY
            20 -> AppPrefs.KEY_CURRENT_CONVERSATION
            9 -> AppPrefs.KEY_CALL_IMAGE_1
            10 -> AppPrefs.KEY_CALL_IMAGE_2
            13 -> AppPrefs.KEY_GROUP_CALL_IMAGE_1
            14 -> AppPrefs.KEY_GROUP_CALL_IMAGE_2
            15 -> AppPrefs.KEY_GROUP_CALL_IMAGE_3
            16 -> AppPrefs.KEY_GROUP_CALL_IMAGE_4
            else -> AppPrefs.AVATAR_KEY
        }
        AppPrefs.setString(this, key, path)
        finish()
    }
}
