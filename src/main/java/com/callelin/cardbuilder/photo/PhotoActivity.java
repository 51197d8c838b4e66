/*
 * Lets the user pick a photo from the camera, the device gallery or the FACEBOOK source, places it
 * in the card's photo slot and edits its position, scale and rotation by touch. A picked or
 * captured photo is parked in pendingUri or capturedFile and resolved later by the render finish
 * listener, which sets photoUri and hasPhoto; onDraftSaved then renders the page and calls
 * displayImage. Camera and gallery launches first go through PermissionsFragment, tied together by
 * awaitingPermission and photoSource. Touch edits accumulate in imageMatrix and are written to the
 * ImageSource, with a validation result, when Done saves the draft.
 */
package com.callelin.cardbuilder.photo;

import agi.analytics.Event;
import agi.apiclient.content.Draft;
import agi.app.AgiAppIntent;
import agi.app.cardbuilder.photo.PhotoActivity.PhotoSource;
import agi.app.content.DraftDecorator;
import agi.app.settings.PermissionsFragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.callelin.R;
import com.callelin.cardbuilder.BaseRendererActivity;
import com.callelin.ui.Header;

import app.analytics.order.CategoryTracker;
import com.callelin.helpers.EventTracker;
import app.dialog.SpinnerDialog;
import app.draft.SaveDraftTask;
import app.gallery.GalleryImageTask;
import app.gallery.ImageFiles;
import app.gallery.MediaScanner;
import app.fragment.ImageTask;
import app.design.ImageSource;
import app.util2.Logger;

import app.draft.RelativeLayoutRenderer;
import j.e.k.photo.PhotoActivityBase;
import app.dialog2.DrawableListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own touch listener for the photo view and as the listener for the storage
 * permission fragment added in onCreate.
 */
public class PhotoActivity extends PhotoActivityBase implements View.OnTouchListener, PermissionsFragment.PermissionListener {
    private static final String TAG = "PhotoActivity";
    /**
     * Set when a camera or gallery pick is waiting on the permission fragment; every permission
     * callback checks it and clears it, so a later callback without a new pick does nothing.
     */
    public boolean awaitingPermission = false;
    /**
     * Edge latches set by shouldPanImage when the image has been dragged past a limit; each is
     * cleared once the finger moves back the other way.
     */
    public boolean dragLeft = false;
    public boolean dragTop = false;
    public boolean dragRight = false;
    public boolean dragBottom = false;



    /**
     * Its ordinal is written into the "photo_valid" bundle extra, so reordering these values
     * changes the numbers stored for existing reasons.
     */
    public enum PhotoValidationReason {
        INVALID_SCALE, INVALID_DIMENSIONS, NONE, UNKNOWN
    }

    /*****************************
     *  Member Variables
     ******************************/
    public MaterialAlertDialogBuilder dialogBuilder;
    public ImageSource imageCropView;
    public RelativeLayout container;
    public View currentView;
    public ImageView currentImageView;

    /**
     * Current image transform, in the clip's coordinates; onTouch edits it and onClickDoneButton
     * writes it to the ImageSource.
     */
    public Matrix imageMatrix = new Matrix();
    /**
     * Transform at the start of the current pan or pinch; each move rebuilds imageMatrix from it,
     * so deltas are measured from the gesture start and do not compound.
     */
    public final Matrix savedMatrix = new Matrix();
    /**
     * Refreshed after each touch by mapping imageBounds through imageMatrix; scaling and rotation
     * pivot on its centre and shouldPanImage tests its edges.
     */
    public RectF imageRect = new RectF();		        // The bounds of the image
    /**
     * 0 when idle, 1 for a one-finger pan, 2 for a two-finger pinch and rotate.
     */
    public int touchMode = 0;					            // The edit state
    /**
     * Set only on ACTION_DOWN, so pans and drag-latch checks compare against where the gesture
     * started, not the last move.
     */
    public PointF lastTouch = new PointF();			    // Touch loc for tracking finger moves
    public PointF midPoint = new PointF();
    /**
     * Finger spacing at the start of a pinch; scale is the current spacing divided by this.
     */
    public float oldSpacing = 1f;

    /**
     * Target file for the camera capture; kept across recreation through onSaveInstanceState and
     * cleared in onActivityResult unless a camera capture succeeded.
     */
    public File cameraFile;
    /**
     * Picked content uri waiting for the render finish listener; null once handled.
     */
    public Uri pendingUri;
    /**
     * Camera capture waiting for the render finish listener, together with the intent returned by
     * the camera.
     */
    public File capturedFile;
    public Intent capturedIntent;
    /**
     * Untransformed page bounds; imageRect is always derived from it, never edited directly.
     */
    public RectF imageBounds;

    /**
     * Render area sized in onCreate from the container, passed to renderPage.
     */
    public RectF viewRect;

    public boolean hasPhoto = false;
    /**
     * Set once any source returns RESULT_OK and reset in onStop; while set, promptPhotoSource
     * shows nothing.
     */
    public boolean sourceChosen = false;
    public Uri photoUri = null;

    public Dialog dialog = null;
    /**
     * Source chosen in the picker and held until onExecute launches it after the permission check.
     */
    public PhotoSource photoSource = PhotoSource.NONE;

    //Rotation
    public float startAngle = 0;
    /**
     * True between a second finger going down and a finger or the gesture ending; only then is
     * rotation applied during moves.
     */
    public boolean rotating = false;

    public PhotoActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message message){
                imageMatrix.mapRect(imageRect, imageBounds);
                ((ImageView) currentView).setImageMatrix(imageMatrix);
            }
        };
    }

    //Provides the callback behavior in response to the display rendering the photo
    public BaseRendererActivity.FinishListener createRenderCallback() {
        // Runs after the renderer finishes drawing and resolves whichever photo is pending: a
        // picked uri first, else a camera capture; each is cleared once handled.
        return new BaseRendererActivity.FinishListener() {
            @Override
            public void onFinish() {
                if (pendingUri != null) {
                    // An empty picked uri cannot be read, so the user is sent back to the source
                    // picker.
                    if ("".equals(pendingUri.toString())) {
                        showImageNotFound();
                        return;
                    }
                    // Orientation is read from the content uri before it is swapped for a file
                    // path, since the MediaStore query needs the content uri.
                    readOrientationFromUri(pendingUri);
                    hasPhoto = true;
                    photoUri = resolveFilePath(pendingUri);
                    if (photoUri == null) {
                        showImageNotFound();
                        return;
                    }
                    // Google Photos content uris are checked here, the result is not used
                    photoUri.toString().startsWith("content://com.google.android.apps.photos.content");
                    pendingUri = null;
                } else if (capturedFile != null) {
                    // Some camera apps return a content uri in the result intent; it is preferred
                    // over the file this activity asked them to write.
                    if (hasPickedIntentData(capturedIntent)) {
                        photoUri = resolveFilePath(capturedIntent.getData());
                    } else {
                        // Turns the file into a scheme-less Uri holding only its bare path, the
                        // same form used by applyPhotoFile and onRestoreInstanceState.
                        photoUri = Uri.parse(Uri.fromFile(capturedFile).getPath());
                    }

                    if (photoUri != null) {
                        // The scan runs asynchronously and may later replace photoUri with the uri
                        // the scanner reports.
                        scanMediaFile(photoUri);
                        // EXIF is read from the captured file even when photoUri came from the
                        // intent data.
                        readExifOrientation(capturedFile);
                        hasPhoto = true;
                    }

                    //Clear the captured state so it is only handled once
                    capturedFile = null;
                    capturedIntent = null;
                }
            }
        };
    }

    /**
     * Attempts to resolve a filepath from locally stored photo sources, exchanged for a Content Provider URI upon
     * selection from these libraries. Falls back to the original Uri if no filepath could be resolved.
     *
     * @param uri not referencing a file location
     * @return actual file or passed uri as a fallback
     */
    public final Uri resolveFilePath(Uri uri) {
        // Asks the provider for the DATA column, which holds a file path for MediaStore images.
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        // managedQuery hands the cursor to the activity to manage, so it is not closed here.
        Cursor cursor = managedQuery( uri, filePathColumn,null, null, null);
        if (cursor != null) {
            try {
                // A missing column throws here, and an empty cursor makes getString throw; both
                // are caught and the original uri is returned.
                int index = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
                cursor.moveToFirst();
                String path = cursor.getString(index);

                if (path != null && !path.isEmpty()) {
                    return Uri.parse(path);
                }
            } catch (Exception e) {
                //Continue with the original Uri
            }
        }
        return uri;
    }

    //Provides the callback behavior in response to the display applying a transform to the photo
    public RelativeLayoutRenderer.RelativeLayoutListener createTransformCallback() {
        // When the renderer clears, the image rectangle, reference bounds and editable matrix are
        // reset from the renderer's current state.
        return new RelativeLayoutRenderer.RelativeLayoutListener() {
            @Override
            public void onClear() {
                imageRect = renderer.getPageBounds();
                // A separate copy so later mapRect calls into imageRect cannot alter the reference
                // bounds.
                imageBounds = new RectF(imageRect);
                // Copied so touch edits to imageMatrix do not write into the renderer's own
                // matrix, and moved from page coordinates to the clip's, where the image view
                // that shows it sits.
                imageMatrix = new Matrix(renderer.getSavedMatrix());
                RectF clip = renderer.getClipArea();
                if (clip != null) {
                    // For a clip whose top-left is at (40, 60), a point the renderer draws at page
                    // (140, 160) ends up at (100, 100) in the clip's image view.
                    imageMatrix.postTranslate(-clip.left, -clip.top);
                }
            }
        };
    }

    /**
     * Derives the photo uri from the given file, used for persisting the photo state.
     *
     * @param file a photo file
     */
    public final void applyPhotoFile(File file) {
        // Releases resources before storing the new uri; a null file leaves any earlier photoUri
        // in place.
        releaseResources();

        if (file != null) {
            photoUri = Uri.parse(Uri.fromFile(file).getPath());
        }

        // hasPhoto follows whatever uri is now set, so an earlier photo still counts when the file
        // is null.
        if (photoUri != null) {
            hasPhoto = true;
        }
    }

    @Override
    public void onSaveSuccess(Draft draft) {
        super.onSaveSuccess(draft);

        // With no photo yet, each successful save leads to the source prompt, which itself shows
        // nothing once a source was chosen.
        if (photoUri == null) { promptPhotoSource(); }
    }

    /**
     * Notifies the patron that the resource could not be read and prompts for another source.
     */
    public final void showImageNotFound() {
        Toast.makeText(PhotoActivity.this, "Selected image could not be found.\nPlease select a different image", Toast.LENGTH_LONG).show();
        // Goes straight to the picker, not the options list, since there is no usable image to
        // move or remove.
        showSourcePickerDialog();
    }

    /**
     * Handles the result of a source that has provided a Content Provider Uri used to lookup a
     * file resource.
     *
     * @param uri that accesses or specifies a photo location
     */
    public void handlePickedUri(Uri uri) {
        // These uris are copied to a local file by GalleryImageTask; the save that follows
        // triggers onDraftSaved to show the file.
        if (GalleryImageTask.isGooglePhotosUri(uri)) {
            new GalleryImageTask(getApplicationContext(), new ImageTask.Listener<File>() {
                @Override
                public void onResult(File file) {
                    applyPhotoFile(file);
                    startSaving();
                }
            }).execute(uri);
        } else {
            // Other uris are parked for the render finish listener set up in onCreate, which
            // resolves and displays them.
            pendingUri = uri;
            releaseResources();
        }
    }

    /*****************************
     *  Activity Lifecycle
     ******************************/

    /**
     * Override in order to display photo once the draft is available
     */
    @Override
    public void onDraftSaved() {
        try {
            // Renders page 2 of the product into the container; findElementView then locates the
            // view whose tag is the photo slot's ImageSource.
            draftDecorator.getProduct().renderPage(2, getRenderer(), viewRect);

            currentView = findElementView(container, ImageSource.class);
            imageCropView = (ImageSource) currentView.getTag();

            if (hasPhoto) {
                displayImage(photoUri);
            }
        } catch (NullPointerException e) {
            // A missing product, page element or tag ends up here and shows the error dialog built
            // for id 4 in onCreateDialog.
            showDialog(4);
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);

        finishActivity(requestCode);

        // Only a completed capture keeps the camera file as the photo to restore.
        if (resultCode != RESULT_OK || requestCode != PhotoSource.CAMERA.ordinal()) {
            cameraFile = null;
        }

        if (resultCode == RESULT_OK) {

            sourceChosen = true;
            // Every source is started with its enum ordinal as the request code.
            PhotoSource selectedOption = PhotoSource.values()[requestCode];

            switch (selectedOption) {
                case GALLERY:
                case FACEBOOK:
                    handlePickedUri(data.getData());
                    break;
                case CAMERA:
                    handleCameraResult(cameraFile, data);
                    break;
                default:
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Cancelling a source brings the picker back; other non-OK result codes do nothing
            // further.
            showSourcePickerDialog();
        }
    }

    /**
     * Handles the result of a source that has provided a file path used to lookup a file resource.
     *
     * @param cameraFile saved to the device
     * @param intentData associated intent data.
     */
    public final void handleCameraResult(File cameraFile, Intent intentData) {
        // Stored for the render finish listener rather than handled here, so the photo is resolved
        // once the page has been redrawn.
        capturedFile = cameraFile;
        capturedIntent = intentData;
        releaseResources();
    }

    public final boolean hasPickedIntentData(Intent data) {
        return data != null && data.getData() != null;
    }

    public final boolean hasLoadedImage() {
        // True only once the slot's ImageSource exists and holds a decoded bitmap.
        return imageCropView != null && imageCropView.getImageBitmap() != null;
    }

    @Override
    public void onBackPressed() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.leave_editor_title)
                .setMessage(R.string.leave_editor_message)
                .setPositiveButton(R.string.leave_editor_confirm, (dialog, which) -> {
                    dialog.dismiss();
                    // Leaves for the editor only after confirmation; the unsaved transform is not
                    // written.
                    openEditor();
                })
                .setNegativeButton(R.string.leave_editor_cancel, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    @Override
    public String getActivityName() {
        return TAG;
    }

    /**
     * Attached to the shared dialogBuilder, so cancelling either the source picker or the options
     * list returns to the editor.
     */
    public final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            openEditor();
        }
    };

    public void onClickDoneButton(View view) {
        RectF bounds = getRenderer().getClipArea();

        // No clip area means the page has no photo slot to save into, so the activity just returns
        // to the editor.
        if (bounds == null) {
            openEditor();
        } else {
            EventTracker.track(new CategoryTracker(Event.Category.CardBuilder, Event.Action.AddPhoto).getEvent());
            clearValidPhotoExtra();
            Bundle bundle = new Bundle();
            PhotoValidationReason reason = validatePhoto(imageCropView.getImageUri());

            // Stores the reason's ordinal so the draft callback can report the validation result.
            bundle.putInt("agi.app.extras.photo_valid", reason.ordinal());

            // The transform is already relative to the clip's top-left, as the image view shows it.
            imageCropView.setImageTransform(imageMatrix);

            // The bundle goes with the save callback so the result reaches whatever handles the
            // saved draft.
            new SaveDraftTask(new BaseRendererActivity.DraftDialogCallback(bundle))
                .execute();
        }
    }

    /**
     * Checks for validation errors in the place photo.
     *
     * @param photoUri of the placed photo
     * @return an enum indicating the error that occurred
     */
    public final PhotoValidationReason validatePhoto(Uri photoUri) {
        // A null or empty uri means no image is placed and gives UNKNOWN without touching
        // dimensions.
        if (photoUri != null && !photoUri.toString().isEmpty()) {
            // Original pixel width and height of the placed image, used with the three dimension
            // resources as thresholds.
            int[] originalDimensions = imageCropView.getImageDimensions(-1);
            int minimumDimension = getResources().getDimensionPixelSize(R.dimen.constraints_image_minimum_dimension);
            int minimumHeight = getResources().getDimensionPixelSize(R.dimen.constraints_image_minimum_height);
            int minimumScale = getResources().getDimensionPixelSize(R.dimen.constraints_image_minimum_scale);
            float originalWidth = originalDimensions[0];
            float originalHeight = originalDimensions[1];
            // Only the horizontal scale is tested; for a 2000 px wide image shown 1000 px wide
            // this is 0.5.
            float scaleX = imageRect.width() / originalWidth;

            // Both original sides must exceed their minimums, else INVALID_DIMENSIONS; only then
            // is scaleX compared with minimumScale, NONE when it is smaller.
            if (originalWidth > minimumDimension && originalHeight > minimumHeight) {
                return (scaleX < minimumScale) ? PhotoValidationReason.NONE : PhotoValidationReason.INVALID_SCALE;
            }

            return PhotoValidationReason.INVALID_DIMENSIONS;
        }

        return PhotoValidationReason.UNKNOWN;
    }

    /**
     * Shows an alert dialog prompting for confirmation to delete a photo
     */
    public final void confirmRemoveImage() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.card_delete_image_title)
                .setMessage(R.string.card_delete_image_message)
                .setPositiveButton(R.string.card_delete_image_confirm, (dialog, which) -> {
                    // Removes the image, saves the draft without a photo and drops the stale
                    // validation extra.
                    imageCropView.removeImage();

                    new SaveDraftTask(new BaseRendererActivity.DraftDialogCallback())
                            .execute();

                    clearValidPhotoExtra();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> promptPhotoSource())
                .create()
                .show();
    }

    /**
     * Removes the photo validation state from the intent.
     */
    public final void clearValidPhotoExtra() {
        // Only removes the extra when it is present.
        if (hasExtraKey("agi.app.extras.photo_valid")) {
            removeIntentExtra("agi.app.extras.photo_valid");
        }
    }

    /**
     * Scans the given media file and keeps the uri reported by the scanner.
     *
     * @param uri of the media file to scan
     */
    public final void scanMediaFile(Uri uri) {
        new MediaScanner(getBaseContext(), new MediaScanner.ScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri scannedUri) {
                // A null scanner uri keeps the current photoUri.
                if (scannedUri != null) {
                    photoUri = scannedUri;
                }
            }
        }).scan(uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        //Set the size of the cropper container
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        container = (RelativeLayout) findViewById(R.id.place_photo_layout);
        // The container gets the full display height and 90% of its width; on a 1080×1920 display
        // that is 972×1920, also used for viewRect.
        container.getLayoutParams().height = metrics.heightPixels;
        container.getLayoutParams().width = (int) (metrics.widthPixels * .9);
        viewRect = new RectF(0, 0, container.getLayoutParams().width, container.getLayoutParams().height);
        draftDecorator = new DraftDecorator(getIntent());

        // The renderer is created before startSaving so the save and its render callbacks have a
        // renderer to draw with.
        setRenderer(new RelativeLayoutRenderer(getApplicationContext(), container, createTransformCallback()));
        getRenderer().setRotated(false);
        // Starts the first draft save; its success path leads to onSaveSuccess and onDraftSaved.
        startSaving();

        dialogBuilder = new MaterialAlertDialogBuilder(this);
        // The builder is reused by the picker and options dialogs, so both share this cancel
        // behaviour.
        dialogBuilder.setOnCancelListener(cancelListener);

        Header header = (Header) findViewById(R.id.header);
        final View doneView = header.getActionIcon();

        doneView.setOnClickListener((v) -> {
               onClickDoneButton(v);
        });

        // Must be set for picked or captured photos to be resolved after rendering.
        setFinishListener(createRenderCallback());

        PermissionsFragment fragment = PermissionsFragment.newInstance(PermissionsFragment.Permission.WRITE_EXTERNAL_STORAGE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The tag is how createSourceClickListener finds this fragment again to ask for
        // permission.
        transaction.add(fragment, "agi.app.settings.PermissionsFragment");
        transaction.commit();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Present only when a camera file was saved before recreation; the file is treated as the
        // photo and its EXIF rotation reapplied.
        if (savedInstanceState.containsKey("agi.app.extras.url")) {
            cameraFile = new File( savedInstanceState.getString("agi.app.extras.url") );
            photoUri = Uri.parse( Uri.fromFile(cameraFile).getPath() );
            readExifOrientation(cameraFile);
            hasPhoto = true;
        }
    }

    @Override
    public void onResume() {
        // After a pause the page is rendered again, which reattaches currentView and shows the
        // photo.
        if (isPaused()) {
            onDraftSaved();
            setPaused(false);
        }

        if (currentView != null) {
            // Reattached every resume so touch editing still works on the current view.
            currentView.setOnTouchListener(this);
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (cameraFile != null) {
            outState.putString( "agi.app.extras.url", cameraFile.getPath() );
        }
    }

    @Override
    public void onStop() {

        // Recycles the bitmaps of every ImageView child; any later use of those views needs a
        // fresh render such as the one in onResume.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);

            if (child != null && child instanceof ImageView) {
                ImageView imageView = (ImageView)child;
                Drawable imageDrawable = imageView.getDrawable();

                if (imageDrawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable)imageDrawable).getBitmap();

                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        }

        // Clearing these lets the source prompt appear again after the activity returns.
        sourceChosen = false;
        hasPhoto = false;


        super.onStop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Until displayImage or the Move option has found an image view, touches are not consumed.
        if (currentImageView == null) {
            return false;
        }

        currentView = view;

        // Half transparent (128 of 255) while touched, so the page below shows through; restored
        // on ACTION_UP.
        currentImageView.setAlpha(128);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                //Scroll image
                savedMatrix.set(imageMatrix);
                lastTouch.set(event.getX(), event.getY());
                touchMode = 1;
                rotating = false;
                break;

            case MotionEvent.ACTION_MOVE:
                //Pan or zoom the image

                if (touchMode == 1) {
                    // The pan is skipped, leaving the matrix unchanged, when shouldPanImage holds
                    // the image at an edge.
                    if (shouldPanImage(event.getX(), event.getY())) {
                        imageMatrix.set(savedMatrix);
                        imageMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    }
                } else if (touchMode == 2) {
                    float newSpacing = getFingerSpacing( event );
                    float scale = 0f;

                    // Fingers closer than 10 px give an unstable ratio, so the scale is not
                    // applied for that move.
                    if ( newSpacing > 10f ) {
                        imageMatrix.set(savedMatrix);
                        // With oldSpacing 100 and newSpacing 150, scale is 1.5 relative to the
                        // matrix saved at the pinch start.
                        scale = (newSpacing / oldSpacing);
                        imageMatrix.postScale(scale, scale, imageRect.centerX(), imageRect.centerY() );
                    }

                    //Rotation
                    if (rotating) {
                        float newAngle = getRotationAngle( event );
                        // Difference from the angle at pinch start; for a start of 10 and a
                        // current 40 degrees, the image rotates 30 degrees.
                        newAngle -= startAngle;                               // Difference in angle

                        // Rotation is posted onto the current matrix and pivots on the image's
                        // centre, like the scale.
                        imageMatrix.postRotate(newAngle, imageRect.centerX(), imageRect.centerY() );
                    }

                    // Restart the gesture from the current state once the scale exceeds 2
                    if (scale > 2) {
                        oldSpacing = newSpacing;
                        savedMatrix.set(imageMatrix);
                        setMidpoint(midPoint, event);
                        startAngle = getRotationAngle( event );
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                //Stop
                currentImageView.setAlpha(255);
                rotating = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                //Zoom the image
                oldSpacing = getFingerSpacing( event );

                // A second finger within 10 px of the first stays in pan mode, though rotation is
                // still armed.
                if ( oldSpacing > 10f ) {
                    savedMatrix.set(imageMatrix);
                    setMidpoint(midPoint, event);
                    touchMode = 2;
                }
                rotating = true;
                startAngle = getRotationAngle( event );
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Exit resize mode
                touchMode = 0;
                rotating = false;
                break;
        }

        // Keeps imageRect as the original bounds seen through the current transform, for pivots
        // and edge checks.
        imageMatrix.mapRect(imageRect, imageBounds);

        try {
            ((ImageView) currentView).setImageMatrix(imageMatrix);
        } catch (ClassCastException e) {
            //Placeholder image view doesn't need to be updated
        }

        return true; // indicate event was handled
    }

    /**
     * Derives the image orientation from a provided file descriptor and updates the current renderer
     * with the angle of rotation required to properly display the image.
     *
     * @param cameraFile from the onboard camera
     */
    public final void readExifOrientation(File cameraFile) {
        ExifInterface exif = null;

        try {
            // A missing or unreadable file leaves exif null and the renderer's rotation unchanged.
            exif = new ExifInterface(cameraFile.getAbsolutePath());
        } catch (IOException e) {}

        if (exif == null) {
            return;
        }

        int angle = 0;
        int orientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, -1 );

        // No orientation tag also leaves the rotation unchanged.
        if (orientation == -1) {
            return;
        }

        // Only the three rotate values map to an angle; normal, flipped and unknown orientations
        // set 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                angle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                angle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                angle = 270;
                break;
            default:
                break;
        }

        getRenderer().setRotation(angle);
    }

    /**
     * Derives the image orientation from the device's MediaStore based on the image uri and updates
     * the current renderer with the angle of rotation required to properly display the image.
     *
     * @param imageUri of the image asset resolved in the device's gallery
     */
    public final void readOrientationFromUri(Uri imageUri)  {
        String[] projection = new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};

        Cursor cursor = getContentResolver().query(imageUri, projection, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            // The ORIENTATION column is absent for many providers, in which case the rotation is
            // left as is.
            int angleCol = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

            if (angleCol != -1) {
                int angle = cursor.getInt(angleCol);
                getRenderer().setRotation(angle);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // A still-showing dialog is dismissed before the next one is built.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Ids 4 and 100 build new dialogs; the field keeps the last one built, and only when it is
        // null does the call defer to super.
        switch (id) {
            case 4:
                dialog = new MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.broken_message)
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Removes the cached dialog so the next showDialog(4) builds a
                                // fresh one.
                                removeDialog(4);
                                openEditor();
                            }
                        })
                        .create();
                break;
            case 100:
                dialog = SpinnerDialog.showSpinner(this);
                break;
        }

        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        return super.onCreateDialog(id);
    }

    public void launchGallery() {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setAction(Intent.ACTION_PICK);
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The GALLERY ordinal as request code routes the result to handlePickedUri.
        startActivityForResult(photoPickerIntent, PhotoSource.GALLERY.ordinal());
    }

    public void launchCamera(){
        Intent cameraIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
        // A private file in getFilesDir; it must be exposed through the FileProvider for the
        // camera app to write it.
        cameraFile = ImageFiles.getImageFile( PhotoActivity.this, getFilesDir() );
        if (cameraFile != null) {
            // The authority is the package name plus ".provider"; it has to match the provider the
            // app declares.
            Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", cameraFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            // Newer platforms grant through the intent flags, older ones through ClipData, and the
            // oldest by granting each matching camera package directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                cameraIntent.setClipData(ClipData.newUri(getContentResolver(), "photo", uri));
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                List<ResolveInfo> resolvedIntentActivities = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                    String packageName = resolvedIntentInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        }

        // Launched even when no file could be made; the camera then returns without an output file
        // set.
        startActivityForResult(cameraIntent, PhotoSource.CAMERA.ordinal());
    }

    /**
     * Reads the photo sources configured in the resources, skipping entries that are not known
     * sources.
     *
     * @return the configured photo sources
     */
    public PhotoSource[] getPhotoSources() {
        String[] photoOptions = getResources().getStringArray(R.array.photo_options);
        ArrayList<PhotoSource> photoSources = new ArrayList<PhotoSource>();

        for (String option : photoOptions) {
            try {
                // Resource entries are upper-cased with Locale.ROOT to match enum names, so
                // "camera" becomes CAMERA regardless of device locale.
                PhotoSource source = PhotoSource.valueOf(option.toUpperCase(Locale.ROOT));
                photoSources.add(source);
            } catch (IllegalArgumentException e) {
                // Unknown entries are logged and left out, so the returned array can be shorter
                // than the resource array.
                Logger.printError(TAG, String.format("PhotoOption %s does not exist.", option.toUpperCase()));
            }
        }

        return photoSources.toArray(new PhotoSource[photoSources.size()]);
    }

    /**
     * Shows the given image in the photo placeholder and enables touch editing on it.
     *
     * @param imageUri referencing the URI generated from either the galley or camera intent
     */
    public final void displayImage(Uri imageUri) {
        getRenderer().setRotated(true);
        // Resets the saved transform to identity before the new image is set, so a previous
        // photo's placement is not carried over.
        imageCropView.setImageTransform(new Matrix());
        imageCropView.setImage(imageUri);

        currentView = findElementView(container, ImageSource.class);

        // Walks from the photo's view to the last child, keeping the last ImageView found;
        // children that are not ImageViews fail the cast and are skipped.
        for (int i = container.indexOfChild(currentView); i < container.getChildCount(); i++) {
            try {
                currentImageView = (ImageView)container.getChildAt(i);
            } catch (ClassCastException ce) {
                //Placeholder image view doesn't need to be updated
            }
        }

        currentView.setOnTouchListener(this);
    }

    public final void showPhotoOptions() {
        String title = getString(R.string.photo_options_prompt);
        String[] photoOptions = getResources().getStringArray(R.array.photo_actions);

        dialogBuilder.setTitle(title);
        dialogBuilder.setItems(photoOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cases follow the order of the photo_actions resource array, which must stay
                // Remove, Change, Move, Cancel.
                switch (which) {
                    case 0:     //Remove
                        confirmRemoveImage();
                        break;
                    case 1:     //Change
                        showSourcePickerDialog();
                        break;
                    case 2:     //Move
                        //Find the image view and attach the touch listener; as in displayImage,
                        //children that are not ImageViews (the photo's clipping holder) are skipped
                        for (int i = container.indexOfChild(currentView); i < container.getChildCount(); i++) {
                            try {
                                currentImageView = (ImageView) container.getChildAt(i);
                            } catch (ClassCastException ce) {
                                //Placeholder image view doesn't need to be updated
                            }
                        }

                        currentView.setOnTouchListener(PhotoActivity.this);
                        dialog.dismiss();
                        break;
                    case 3:     //Cancel
                        openEditor();
                        break;
                }
            }
        });

        dialogBuilder.create().show();
    }

    @Override
    public void onEnable(PermissionsFragment.Permission permission) {
        // onExecute runs before the flag is cleared here, since it does nothing unless
        // awaitingPermission is still set.
        if (awaitingPermission) {
            onExecute(permission);
            awaitingPermission = false;
        }
    }

    @Override
    public void onExecute(PermissionsFragment.Permission permission) {
        if (awaitingPermission) {
            awaitingPermission = false;

            if (photoSource == PhotoSource.GALLERY) {
                launchGallery();
            } else if (photoSource == PhotoSource.CAMERA) {
                launchCamera();
            }

            // Resets the pending source so a later permission grant cannot relaunch it.
            photoSource = PhotoSource.NONE;
        }
    }

    @Override
    public void onDisable(PermissionsFragment.Permission permission) {
        if (awaitingPermission) {
            awaitingPermission = false;
            // A denied permission returns to the picker instead of launching anything.
            showSourcePickerDialog();
        }
    }

    /**
     * Shows an alert dialog prompting for a photo provider from the preference. If the end-user has
     * previously chosen a photo, a list of defaulted options is provided.
     */
    public final void promptPhotoSource() {

        // With a source already chosen in this visit, nothing is shown; with a loaded image the
        // options list appears, otherwise the source picker.
        if (!sourceChosen && hasLoadedImage()) {
            showPhotoOptions();
        }else if (!sourceChosen) {
            showSourcePickerDialog();
        }
    }

    public final void showSourcePickerDialog() {
        // Camera then photos icons, passed with the titles to the adapter.
        Drawable[] drawables = {
                ContextCompat.getDrawable(this, R.drawable.vector_drawable_camera),
                ContextCompat.getDrawable(this, R.drawable.vector_drawable_photos)
        };

        PhotoSource[] photoSources = getPhotoSources();
        String[] titles = new String[photoSources.length];

        for (int i = 0; i < photoSources.length; i++) {
            // Each title comes from the source's own string resource, in getPhotoSources order.
            titles[i] = getString(photoSources[i].getResourceId());
        }

        DrawableListAdapter tagsAdapter = new DrawableListAdapter( getApplicationContext(), titles, drawables );

        dialogBuilder
                .setAdapter( tagsAdapter, createSourceClickListener() )
                .create()
                .show();
    }

    public final DialogInterface.OnClickListener createSourceClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                Intent intent = new Intent();

                // The clicked position indexes a fresh getPhotoSources array, so the picker rows
                // and this array must stay in the same order.
                PhotoSource selectedOption = getPhotoSources()[which];

                switch (selectedOption) {
                    case CAMERA:
                    case GALLERY:
                        photoSource = selectedOption;
                        // The launch waits for the permission callbacks, which use photoSource to
                        // choose camera or gallery.
                        awaitingPermission = true;
                        PermissionsFragment permissionsFragment = (PermissionsFragment) getSupportFragmentManager().findFragmentByTag("agi.app.settings.PermissionsFragment");
                        permissionsFragment.onPermissionClicked(findViewById(R.id.container));

                        break;
                    case FACEBOOK:
                        intent.setAction(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_FACEBOOK_GALLERY));
                        startActivityForResult(intent, PhotoSource.FACEBOOK.ordinal());
                        break;
                    default:
                        // Any other source leaves without a photo and drops a pending camera file.
                        cameraFile = null;
                        openEditor();
                }
            }
        };
    }


    public final void setMidpoint(PointF point, MotionEvent event) {
        // Midpoint of the first two pointers; for (0, 0) and (100, 40) it is (50, 20).
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    public final float getRotationAngle(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        // Angle of the line from the second pointer to the first; pointers at (100, 0) and (0, 0)
        // give 0 degrees, (0, 100) and (0, 0) give 90.
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    public final float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Distance between the first two pointers; offsets of 3 and 4 give 5.
        return (float)Math.sqrt(x * x + y * y);
    }

    public final boolean shouldPanImage(float eventX, float eventY) {
        int viewX[] = {0, 0};
        currentView.getLocationOnScreen(viewX);

        int origViewX = viewX[0];
        int origViewY = viewX[1];

        int relImageViewWidth = currentView.getWidth();
        int relImageViewHeight = currentView.getHeight();
        // The margin is a fifth of the view width for all four edges; a 500 px wide view gives
        // 100.
        int minBounds = relImageViewWidth / 5;
        boolean haveBounds;

        // If scrolling back against a previously reached edge, allow the pan
        if (dragTop && (lastTouch.y < eventY)) {
            dragTop = false;
            return true;
        }
        if (dragLeft && (lastTouch.x < eventX)) {
            dragLeft = false;
            return true;
        }

        // With a 100 px margin, an image whose right edge is at 80 latches dragLeft and blocks the
        // pan unless a later check allows it.
        if (imageRect.right < minBounds) {   // Reached the left edge
            dragLeft = true;
            haveBounds = false;
        } else if (imageRect.bottom < minBounds) {
            dragTop = true;
            haveBounds = false;
        } else {
            haveBounds = true;
        }

        // Moving back up or left clears a bottom or right latch, but the pan is still refused if a
        // left or top limit was hit in this call.
        if (dragBottom && (lastTouch.y > eventY)) { // Scrolling back against the bottom edge
            dragBottom = false;
            return haveBounds;
        }
        if (dragRight && (lastTouch.x > eventX)) {
            dragRight = false;
            return haveBounds;
        }

        // Beyond the right or bottom limit, 400 for a 500 px view, the edge latches and the pan is
        // refused; bottom uses the view height minus the same width-based margin.
        if (imageRect.left > relImageViewWidth - minBounds) {    // Reached the right edge
            dragRight = true;
            return false;
        } else if (imageRect.top > relImageViewHeight - minBounds) {
            dragBottom = true;
            return false;
        }

        return haveBounds;
    }
}
