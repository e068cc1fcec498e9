// Plain stand-in for RxPaparazzo (the library is not served here). The camera and the gallery are
// the device's part: both give the newest image in the device's pictures folder, and
// RESULT_CANCELED when there is none.
package com.miguelbcr.ui.rx_paparazzo;

import android.app.Activity;
import android.os.Environment;

import com.miguelbcr.ui.rx_paparazzo.entities.Response;

import java.io.File;

import rx.Observable;

public final class RxPaparazzo {

    public static <T extends Activity> SingleSelectionBuilder<T> takeImage(T activity) {
        return new SingleSelectionBuilder<>();
    }

    public static class SingleSelectionBuilder<T extends Activity> {
        public SingleSelectionBuilder<T> crop() {
            return this;
        }

        public Observable<Response<T, String>> usingCamera() {
            return newestPicture();
        }

        public Observable<Response<T, String>> usingGallery() {
            return newestPicture();
        }

        private Observable<Response<T, String>> newestPicture() {
            return Observable.fromCallable(() -> {
                File newest = null;
                File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) {
                            newest = file;
                        }
                    }
                }
                return newest == null
                        ? new Response<T, String>(null, Activity.RESULT_CANCELED)
                        : new Response<T, String>(newest.getAbsolutePath(), Activity.RESULT_OK);
            });
        }
    }
}
