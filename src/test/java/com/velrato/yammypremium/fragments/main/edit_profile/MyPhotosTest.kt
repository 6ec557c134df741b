/*
 * Tests adding and managing public photos on my profile against a local test server. The first
 * test picks a gallery image and answers the cropper through Mine's activity-result helpers, then
 * checks the upload on the server. It then opens the first photo full screen and uses its menu to
 * make it the avatar, delete it and move the next photo to the private profile. The second test
 * forces an x86 CPU_ABI so the boomerang's ffmpeg step fails, and @After puts the saved value
 * back.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.os.Build
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.camera.CameraForBoomerangFragmen
import com.velrato.yammypremium.fragments.main.edit_profile.Mine.page
import com.velrato.yammypremium.server.AppHost
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** My public photos (gallery through the cropper, the full-screen menu, the boomerang). */
@RunWith(RobolectricTestRunner::class)
class MyPhotosTest {

    private val server = AppHost.startServer()
    private val cpuAbi = Build.CPU_ABI

    @After
    fun stop() {
        ReflectionHelpers.setStaticField(Build::class.java, "CPU_ABI", cpuAbi)
        server.stop()
    }

    /**
     * A profile with no Photos array counts as having no photos rather than causing a failure.
     */
    private fun ids(photos: JsonArray?) = photos?.map { it.asJsonObject["Id"].asLong } ?: emptyList()

    /**
     * The add-items menu is a popup window; this returns the content of the latest one the
     * application shadow recorded.
     */
    private fun menu() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    @Test
    fun aGalleryPhotoGoesThroughTheCropperToMyPhotosAndTheFullScreenMenuActsOnThePhotoShown() {
        // Photos 11 and 12 are on the profile before the test starts, so the new photo is the
        // third.
        val (me, main) = Mine.signedIn(server) {
            profile.add("Photos", JsonArray().apply {
                for (id in listOf(11L, 12L)) add(JsonObject().apply { addProperty("Id", id); addProperty("Url", "api/Media/$id/") })
            })
        }
        // The 300 bytes follow the pattern index × 7, wrapping as bytes, so the upload can be
        // compared byte for byte with what the server stored.
        val picked = ByteArray(300) { (it * 7).toByte() }
        Mine.tap(Mine.profileTab(main).page<NewMyPublicFragment>().requireView(), R.id.layoutAddItems)
        Mine.tap(menu(), R.id.layoutGallery)
        Mine.pickFromGallery(main, picked)
        Mine.crop(main)
        val added = ids(me.profile.getAsJsonArray("Photos")).last()
        assertEquals(3, me.profile.getAsJsonArray("Photos").size())
        // The server's media map, keyed by photo id, holds exactly the picked bytes, because the
        // crop step handed the image back whole.
        assertArrayEquals(picked, server.media[added])

        // The page shows it once reloaded; a photo opens full screen, where the menu acts on it.
        val public = Mine.profileTab(main).page<NewMyPublicFragment>().requireView()
        assertEquals("3", Mine.text(public, R.id.photosCountPublic))
        // Position 0 is photo 11, so the menu actions below first act on it.
        Mine.tap(public.findViewById<RecyclerView>(R.id.rvPhotos).findViewHolderForAdapterPosition(0)!!.itemView)
        val screen = (Mine.top(main) as FullScrnMyImgsFragment).requireView()
        // Each action reopens the full-screen menu from the toolbar and taps the item in the
        // dialog it shows.
        fun menuItem(id: Int) {
            Mine.tap(screen, R.id.toolbarRight)
            Mine.tap(ShadowDialog.getLatestDialog().findViewById(id))
        }
        menuItem(R.id.layoutMakeAvatar)
        assertEquals(main.getString(R.string.photo_is_avatar), ShadowToast.getTextOfLatestToast())
        assertEquals(11L, me.profile.getAsJsonObject("PrimaryPhoto")["Id"].asLong)
        menuItem(R.id.layoutDelete)
        assertEquals(main.getString(R.string.photo_is_deleted), ShadowToast.getTextOfLatestToast())
        // After 11 is deleted, the photo shown is 12, and the next action moves it.
        assertEquals(listOf(12L, added), ids(me.profile.getAsJsonArray("Photos")))
        menuItem(R.id.layoutMoveToPrivate)
        assertEquals(main.getString(R.string.photo_is_moved), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(added), ids(me.profile.getAsJsonArray("Photos")))
        assertEquals(listOf(12L), ids(me.privateProfile.getAsJsonArray("Photos")))
    }

    @Test
    fun aBoomerangEndsInTheAppsOwnFailureBecauseFfmpegCannotRunHere() {
        // An x86 device: the library then looks for its x86 binary (an ARM one needs its JNI helper).
        ReflectionHelpers.setStaticField(Build::class.java, "CPU_ABI", "x86")
        val (me, main) = Mine.signedIn(server)
        Mine.tap(Mine.profileTab(main).page<NewMyPublicFragment>().requireView(), R.id.layoutAddItems)
        Mine.tap(menu(), R.id.layoutBoomerang)
        Mine.tap((Mine.top(main) as CameraForBoomerangFragmen).requireView(), R.id.capturePhoto)
        // Advancing the main looper by 1600 ms lets the capture's delayed steps run before the
        // result is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        AppHost.idle()
        assertTrue(ShadowToast.showedToast(main.getString(R.string.device_doesnt_support_bumerang)))
        assertTrue(Mine.top(main) is NewMyProfileFragment)
        // No Photos array was ever added, so the failed boomerang stored nothing.
        assertFalse(me.profile.has("Photos"))
    }
}
