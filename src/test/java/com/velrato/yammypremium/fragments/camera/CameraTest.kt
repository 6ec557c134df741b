/*
 * Exercises the camera registration screen from each place that opens it: the public and private
 * pages of my profile, the motivation card of Home's grid and the upload popup. A capture on the
 * camera screen yields a preview dialog. Confirm saves the image under filesDir/saved_images and
 * uploads it to the test server, and the test then compares the server's media store and profile
 * JSON with the saved bytes. Cancel must upload nothing. The server is stopped after each test.
 */
package com.velrato.yammypremium.fragments.camera

import android.Manifest
import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment
import com.karumi.dexter.DexterActivity
import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.MotivationUploadYourPhotoDialog
import com.velrato.yammypremium.fragments.home.Home
import com.velrato.yammypremium.fragments.main.edit_profile.Mine
import com.velrato.yammypremium.fragments.main.edit_profile.Mine.page
import com.velrato.yammypremium.fragments.main.edit_profile.NewMyPrivateFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewMyProfileFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewMyPublicFragment
import com.velrato.yammypremium.server.AppHost
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** A photo taken with the camera screen, from my profile, the Home card and the upload popup. */
@RunWith(RobolectricTestRunner::class)
class CameraTest {

    private val server = AppHost.startServer()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    /** Takes a picture on the camera screen; returns its preview with Cancel and Confirm. */
    private fun takePicture(camera: Fragment?): Dialog {
        Mine.tap((camera as CameraRegistrationFragment).requireView(), R.id.capturePhoto)
        return ShadowDialog.getLatestDialog()
    }

    /**
     * The one file in saved_images; single() fails the test when the capture saved none or more
     * than one.
     */
    private fun saved() = File(app.filesDir, "saved_images").listFiles()!!.single()

    /**
     * The bytes the server stored for a profile photo, looked up by the photo's Id.
     */
    private fun uploaded(photo: com.google.gson.JsonElement) = server.media[photo.asJsonObject["Id"].asLong]

    @Test
    fun aPhotoTakenFromMyProfileIsSavedAndUploadedOnceThoughConfirmIsTappedTwice() {
        val (me, main) = Mine.signedIn(server)
        Mine.tap(Mine.profileTab(main).page<NewMyPublicFragment>().requireView(), R.id.layoutAddItems)
        Mine.tap(shadowOf(app).latestPopupWindow.contentView, R.id.layoutCamera)
        val confirm = takePicture(Mine.top(main)).findViewById<View>(R.id.imageConfirm)
        // Confirm is tapped twice, the second time without waiting, yet the profile must end up
        // with exactly one photo.
        Mine.tap(confirm)
        confirm.performClick()
        AppHost.idle()
        val photos = me.profile.getAsJsonArray("Photos")
        assertEquals(1, photos.size())
        // The upload carries exactly the bytes that were saved on the device.
        assertArrayEquals(saved().readBytes(), uploaded(photos[0]))
        assertTrue(Mine.top(main) is NewMyProfileFragment)
    }

    @Test
    fun cancellingThePreviewOfAPrivatePhotoUploadsNothing() {
        val (me, main) = Mine.signedIn(server)
        val profile = Mine.profileTab(main)
        // Switches the profile to its private page before adding the item.
        Mine.tap(profile.requireView(), R.id.toolbarPublicRight)
        Mine.tap(profile.page<NewMyPrivateFragment>().requireView(), R.id.layoutAddItems)
        Mine.tap(shadowOf(app).latestPopupWindow.contentView, R.id.layoutCamera)
        Mine.tap(takePicture(Mine.top(main)).findViewById<View>(R.id.imageCancel))
        assertTrue(Mine.top(main) is NewMyProfileFragment)
        assertFalse(me.privateProfile.has("Photos"))
        assertTrue(server.log.none { it.startsWith("POST /api/Profiles/UpdatePrivate") })
    }

    @Test
    fun theHomeCardsCameraUploadsThePhotoAndOpensMyProfile() {
        // A full page of Home's grid ends in the motivation card; without a photo it asks for one.
        val me = Home.user(server, "ann", photo = false)
        // 24 others fill one page, so adapter position 24 is the motivation card.
        Home.people(server, 24)
        val main = Home.open(server, me)
        // Granted before the tap, so, unlike the popup test, no permission screen has to be driven
        // here.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        Mine.tap(Home.cell(main, 24).findViewById<View>(R.id.btnMake))
        Mine.tap(takePicture(Mine.top(main)).findViewById<View>(R.id.imageConfirm))
        // Once uploaded, Home drops its copy of the photo.
        assertEquals(0, File(app.filesDir, "saved_images").list()!!.size)
        val jpeg = uploaded(me.profile.getAsJsonArray("Photos").single())!!
        assertEquals(listOf<Byte>(-1, -40), jpeg.take(2))
        assertTrue(Mine.top(main) is NewMyProfileFragment)
    }

    @Test
    fun theUploadPopupsCameraAsksForThePermissionsThenUploadsThePhoto() {
        val (me, main) = Mine.signedIn(server)
        // As the Hot page shows it every twelve cards.
        MotivationUploadYourPhotoDialog().show(main.supportFragmentManager, "MotivationUploadYourPhotoDialog")
        AppHost.idle()
        // Kept by its tag so the test can check afterwards that the popup was detached from the
        // activity.
        val popup = main.supportFragmentManager.findFragmentByTag("MotivationUploadYourPhotoDialog") as MotivationUploadYourPhotoDialog
        Mine.tap(popup.requireView(), R.id.make_photo_layout)
        // The popup is gone by the time the user grants the permissions on the system's screen.
        assertTrue(popup.activity == null)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // Walks the activities the app started until it reaches DexterActivity; first() fails if
        // none was started.
        val ask = generateSequence { shadowOf(main).nextStartedActivity }.first { it.component?.className == DexterActivity::class.java.name }
        // Running that activity lets the permission flow finish and the camera screen open.
        Robolectric.buildActivity(DexterActivity::class.java, ask).setup()
        AppHost.idle()
        Mine.tap(takePicture(Mine.top(main)).findViewById<View>(R.id.imageConfirm))
        assertArrayEquals(saved().readBytes(), uploaded(me.profile.getAsJsonArray("Photos").single()))
        assertTrue(Mine.top(main) !is CameraRegistrationFragment)
    }
}
