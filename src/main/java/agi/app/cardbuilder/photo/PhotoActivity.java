/*
 * Lets the user pick, place and adjust one photo in a card page's photo slot, then saves the
 * result to the draft. onCreate sizes the page area, sets up the renderer, the shared dialog
 * builder, the rotate buttons and a headless permission fragment, then loads the draft.
 * onDraftLoaded and bindDraft find the slot's ImageSource and open the photo choice dialogs. A
 * chosen source goes through the permission fragment to the camera or gallery; its result reaches
 * onActivityResult and waits in pendingUri or pendingFile until the reset listener turns it into
 * selectedUri. Touch gestures and repeating rotate timers edit imageMatrix, which submitPhoto
 * writes to the ImageSource with a validation code before saving.
 */
package agi.app.cardbuilder.photo;

import agi.analytics.Event;
import agi.apiclient.content.Draft;
import agi.app.AgiAppIntent;
import agi.app.R;
import app.analytics.order.CategoryTracker;
import agi.app.cardbuilder.BaseRendererActivity;
import agi.app.cardbuilder.PageBackgroundStyle;
import agi.app.content.DraftDecorator;
import app.design.ImageSource;
import app.draft.RelativeLayoutRenderer;
import app.draft.SaveDraftTask;
import app.dialog.SpinnerDialog;
import app.fragment.ImageTask;
import app.gallery.GalleryImageTask;
import app.gallery.ImageFiles;
import app.gallery.MediaScanner;
import agi.app.settings.PermissionsFragment;
import app.util.ImageUtils;
import app.util2.Logger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the touch listener for the selected photo view and as the permission listener for the
 * fragment added in onCreate; most state sits in public fields shared between the callbacks below.
 */
public class PhotoActivity extends BaseRendererActivity implements View.OnTouchListener, PermissionsFragment.PermissionListener {

    /**
     * View holding the photo; bindDraft picks it, findImageView re-resolves it from the
     * ImageSource's unique identifier, and onTouch replaces it with whichever view was touched.
     */
    public View selectedView;
    /**
     * Page area in pixels, built in onCreate from the placeholder's layout size and passed to
     * renderPage in bindDraft.
     */
    public RectF mPageBounds;
    public TextView nextButton;
    public ImageView imageView;
    /**
     * Page bounds before any user transform; onTouch and updateHandler map it through imageMatrix
     * to refresh transformedBounds.
     */
    public RectF originalBounds;
    public View rightRotateButton;
    public View leftRotateButton;
    /**
     * ImageSource taken from the selected view's tag; it receives the image and the final
     * transform, and answers the validation size query.
     */
    public ImageSource photoEditor;
    public RelativeLayout placeholderLayout;

    /**
     * One builder reused for both the source chooser and the edit choices; its cancel listener,
     * set in onCreate, opens the editor when either dialog is cancelled.
     */
    public AlertDialog.Builder mDialogBuilder;

    /**
     * Camera output file; onSaveInstanceState persists its path so a recreated activity can
     * restore the capture.
     */
    public File photoFile;
    /**
     * Timer driving a held rotate button; a new one is made on each press and cancelled on release
     * and in onDestroy.
     */
    public Timer repeatTimer;

    /**
     * True between choosing camera or gallery and the permission fragment's reply, so only a reply
     * to that request acts.
     */
    public boolean awaitingPermission = false;

    /**
     * Handoff from onActivityResult to the reset listener: pendingUri holds gallery or Facebook
     * picks, and pendingFile with pendingIntent holds camera captures. The listener consumes and
     * clears them.
     */
    public Intent pendingIntent;
    public Uri pendingUri;
    public File pendingFile;

    //used for Matrix transformations
    public Matrix imageMatrix = new Matrix();
    /**
     * Snapshot of imageMatrix at the start of a drag or pinch; each move rebuilds imageMatrix from
     * it, so offsets do not pile up from event to event.
     */
    public final Matrix savedMatrix = new Matrix();
    /**
     * The image's current rectangle on the page, that is originalBounds mapped through
     * imageMatrix; its centre is the pivot for scale and rotation, and its edges drive
     * shouldAllowDrag.
     */
    public RectF transformedBounds = new RectF();
    /**
     * Gesture modes for touchMode: DRAG after the first finger lands, ZOOM once two fingers are
     * more than 10 pixels apart, NONE after a second finger lifts.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    public int touchMode = NONE;
    /**
     * Finger position at the first touch; drag offsets and the edge checks in shouldAllowDrag
     * compare against it.
     */
    public PointF startPoint = new PointF();
    public PointF midPoint = new PointF();
    /**
     * Finger spacing and angle at the start of the current pinch, rebased whenever a move scales
     * past 2.
     */
    public float startDistance = 1f;
    public float startRotation = 0f;
    public boolean isRotating = false;
    /**
     * Set once a URI is ready to show; bindDraft then loads selectedUri into the slot, and onStop
     * clears the flag.
     */
    public boolean imageReady = false;

    public Uri selectedUri = null;
    /**
     * Set by a successful activity result so showPhotoChoiceDialog does not prompt again on
     * return; onStop resets it.
     */
    public boolean hasActivityResult = false;
    /**
     * Page of the product to render, read from the launching intent; values 2 and 3 also pick the
     * left and right background styles in onCreate.
     */
    public int pageIndex = -1;
    /**
     * Last dialog built by onCreateDialog; if it is still showing, it is dismissed before the next
     * one is built.
     */
    public Dialog currentDialog = null;
    /**
     * Source chosen before the permission request, launched by onExecute once access is granted.
     */
    public PhotoSource pendingSource = PhotoSource.NONE;

    //Flags for indicating if user is dragging photo too far away from edge
    public boolean nearLeftEdge = false;
    /**
     * Set by shouldAllowDrag when the image is pushed too near an edge; each flag is cleared by
     * the next move back away from that edge.
     */
    public boolean nearTopEdge = false;
    public boolean nearRightEdge = false;
    public boolean nearBottomEdge = false;

    /**
     * Result of validatePhoto; submitPhoto stores its ordinal in a bundle, so reordering the
     * constants changes the stored values.
     */
    public enum PhotoValidationReason {
        INVALID_SCALE, INVALID_DIMENSIONS, NONE, UNKNOWN
    }

    //Each value matches an entry of the photoOptions array
    public enum PhotoSource {
        /**
         * Ordinals double as request codes, GALLERY 0, CAMERA 1, FACEBOOK 2, NONE 3, and
         * onActivityResult maps a code back through values(). The argument is the label shown in
         * the source chooser.
         */
        GALLERY(R.string.choose_photo_dialog_gallery),
        CAMERA(R.string.choose_photo_dialog_photo),
        FACEBOOK(R.string.choose_photo_dialog_facebook),
        NONE(R.string.choose_photo_dialog_cancel);

        public int mResourceId = -1;

        PhotoSource(int resourceId) {
            this.mResourceId = resourceId;
        }

        public int getResourceId() {
            return mResourceId;
        }

    }

    /**
     * After the base class loads the draft, prompts for a photo only when none is selected yet, so
     * a restored or already picked image skips the dialogs.
     */
    @Override
    public void onDraftLoaded(Draft updatedDraft) {
        super.onDraftLoaded(updatedDraft);
        if(selectedUri == null) {
            showPhotoChoiceDialog();
        }
    }

    /**
     * Renders the target page into the placeholder, then finds the photo slot by the view id in
     * the instance_identifier extra.
     */
    @Override
    public void bindDraft(DraftDecorator draft) {
        try {
            this.draft.getProduct().renderPage(pageIndex, getRenderer(),
                    mPageBounds);

            int photoID = getIntent().getIntExtra("agi.app.extras.instance_identifier", -1);
            View inflatedView = placeholderLayout.findViewById(photoID);
            // The slot may be the tagged view itself or a group holding it; for a group the first
            // child tagged with an ImageSource is taken, and any other view is used as is.
            if (inflatedView.getTag() instanceof ImageSource) {
                selectedView = inflatedView;
            } else if (inflatedView instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) inflatedView).getChildCount(); i++) {
                    View tempView = ((ViewGroup) inflatedView).getChildAt(i);
                    if (tempView.getTag() instanceof ImageSource) {
                        selectedView = tempView;
                        break;
                    }
                }
            } else {
                selectedView = inflatedView;
            }

            // The slot's tag must be an ImageSource; photoEditor drives all later image edits.
            photoEditor = (ImageSource)selectedView.getTag();

            // Only a selection already made ready by the reset listener, setSelectedFile or a
            // restored state is shown here.
            if(imageReady)
                loadImageIntoView(selectedUri);
        }catch(NullPointerException e) {
            // A missing slot view or tag shows up as a null pointer and opens error dialog 4,
            // whose button leaves for the editor.
            showDialog(4);
        }
    }

    public PhotoActivity() {
    }

    /**
     * Maps each photoOptions string to the enum by upper-casing it, so "camera" becomes CAMERA;
     * unknown entries are logged and skipped. The result's order is the menu order, and the click
     * listener indexes it by menu position, so both must come from this method.
     */
    public PhotoSource[] getPhotoSources() {
        String[] photoOptions = getResources().getStringArray(R.array.photoOptions);
        List<PhotoSource> photoSources = new ArrayList<PhotoSource>();
        for(String source : photoOptions) {
            try {
                photoSources.add(PhotoSource.valueOf(source.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException e) {
                Logger.printError("PhotoActivity", String.format("PhotoOption %s does not exist.", source.toUpperCase()));
            }
        }
        return photoSources.toArray(new PhotoSource[photoSources.size()]);
    }

    /**
     * Completes a pending selection when a reset callback fires; it is registered in onCreate and
     * acts only if loadImageFromUri or setCameraResult has set a pending field first.
     */
    public ResetListener createPageListener() {
        return new ResetListener() {
            @Override
            public void onReset() {
                if (pendingUri != null) {
                    // An empty URI string cannot be resolved, so the user is told and sent back to
                    // the chooser.
                    if ("".equals(pendingUri.toString())) {
                        showNotFoundError();
                        return;
                    }
                    // Orientation is read from the original content URI before that URI is swapped
                    // for a file path.
                    readOrientation(pendingUri);
                    imageReady = true;
                    selectedUri = resolveContentUri(pendingUri);
                    if(selectedUri == null) {
                        showNotFoundError();
                    }
                    pendingUri = null;
                } else if (pendingFile != null) {
                    // For a capture, a URI returned in the intent wins; otherwise the output
                    // file's path is used without a scheme, so a file at /a/b.jpg gives the URI
                    // /a/b.jpg.
                    if(hasData(pendingIntent)) {
                        selectedUri = resolveContentUri(pendingIntent.getData());
                    } else {
                        selectedUri = Uri.parse(Uri.fromFile(pendingFile).getPath());
                    }
                    // The capture is handed to the media scanner, which may swap selectedUri for
                    // the scanned content URI, and its EXIF orientation sets the renderer
                    // rotation.
                    if (selectedUri != null) {
                        scanMediaUri(selectedUri);
                        readExifFileOrientation(pendingFile);
                        imageReady = true;
                    }
                    // Clearing both fields stops a later reset from reusing the same capture.
                    pendingFile = null;
                    pendingIntent = null;
                }

            }
        };
    }

    /**
     * Set as the shared builder's cancel listener, so backing out of either photo dialog goes
     * straight to the editor.
     */
    public final AlertDialog.OnCancelListener dialogCancelListener = new AlertDialog.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            openEditor();
        }
    };

    /**
     * Returns the first ImageView at or after the selected view's position among the placeholder's
     * direct children, or null if there is none.
     */
    public final ImageView findImageView() {
        int iterationCount = 0;
        int selectedViewPos = 0;

        // selectedView is re-resolved from the ImageSource's identifier, replacing whatever view
        // was selected before.
        selectedView = placeholderLayout.findViewById(photoEditor.getUniqueIdentifier());

        // If the view is not a direct child, indexOfChild gives -1 and getChildAt(-1) yields null,
        // so the scan in effect starts at the first child.
        selectedViewPos = placeholderLayout.indexOfChild(selectedView);
        for(iterationCount = selectedViewPos; iterationCount < placeholderLayout.getChildCount(); iterationCount++ ) {
            if (placeholderLayout.getChildAt(iterationCount) instanceof ImageView ) {
                return (ImageView)placeholderLayout.getChildAt(iterationCount);
            }
        }

        return null;
    }

    //Resolves a content uri to the file path stored in the media store
    public final Uri resolveContentUri(Uri uri) {
        // Asks the content provider for the DATA column, which holds a file path.
        Cursor cursor = managedQuery(uri, new String[]{android.provider.MediaStore.Images.Media.DATA}, null, null, null);
        String selectedImagePath;

        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            selectedImagePath = cursor.getString(column_index);

            // A found, non-empty path replaces the URI with a scheme-less path URI; with no
            // cursor, no row or an empty path, the input comes back unchanged.
            if(selectedImagePath != null && !"".equals(selectedImagePath)) {
                uri = Uri.parse(selectedImagePath);
            }
        }

        return uri;
    }

    // Takes the page bounds and matrix from the renderer.
    public RelativeLayoutRenderer.RelativeLayoutListener createRendererListener() {
        // On clear, the page bounds become both the current and the original image bounds, and
        // imageMatrix restarts from a copy of the renderer's saved matrix.
        return new RelativeLayoutRenderer.RelativeLayoutListener() {
            @Override
            public void onClear() {
                transformedBounds = renderer.getPageBounds();
                originalBounds = new RectF(transformedBounds);
                imageMatrix = new Matrix(renderer.getSavedMatrix());

                if (renderer.isRotated()) {
                    // For a rotated render the matrix is shifted so that the clip area's top-left
                    // corner becomes the origin.
                    imageMatrix.postTranslate(-renderer.getClipArea().left, -renderer.getClipArea().top);
                }
            }
        };
    }

    /**
     * Used for Google Photos picks once the copy to a file finishes; the renderer is reset first.
     */
    public final void setSelectedFile(File file) {
        resetRenderer();
        // A null file keeps any earlier selectedUri, and imageReady follows whatever URI remains.
        if (null != file) {
            selectedUri = Uri.parse(Uri.fromFile(file).getPath());
        }
        if(selectedUri != null)
            imageReady = true;
    }

    /**
     * Shows a long toast and reopens the source chooser so the user can pick another image.
     */
    public final void showNotFoundError() {
        Toast.makeText(PhotoActivity.this, 
                "Selected image could not be found.\nPlease select a different image", 
                Toast.LENGTH_LONG).show();
        showSourceChooser();
    }

    /**
     * Google Photos URIs are first copied to a file by GalleryImageTask, then selected, and the
     * draft is reloaded; any other URI is parked in pendingUri for the reset listener and the
     * renderer is reset.
     */
    public void loadImageFromUri(final Uri uri) {
        if (GalleryImageTask.isGooglePhotosUri(uri)) {
            new GalleryImageTask(getApplicationContext(), new ImageTask.Listener<File>(){

                @Override
                public void onResult(File result) {
                    setSelectedFile(result);
                    loadDraft();
                }

            }).execute(uri);
        } else {
            pendingUri = uri;
            resetRenderer();
        }
    }

    /**
     * Parks the capture file and the result intent for the reset listener; the file may be null if
     * no output file was made.
     */
    public final void setCameraResult(File file, Intent data) {
        pendingFile = file;
        pendingIntent = data;

        resetRenderer();
    }


    /**
     * Distance between the first two pointers, so (0,0) and (30,40) give 50; the event must hold
     * at least two pointers.
     */
    public final float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        float fingerSpacing = (float) Math.sqrt(x * x + y * y);
        return fingerSpacing;
    }

    /**
     * Midpoint of the first two pointers, so (0,0) and (30,40) give (15,20).
     */
    public final void computeMidpoint(PointF point, MotionEvent event) {
        float midx = event.getX(0) + event.getX(1);
        float midy = event.getY(0) + event.getY(1);
        point.set(midx / 2, midy / 2);
    }

    /**
     * Angle in degrees of the line from the second pointer to the first, from -180 to 180; onTouch
     * uses only differences between two such angles.
     */
    public final float getFingerAngle(MotionEvent event) {
        double radians = Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1));
        return (float) Math.toDegrees(radians);
    }

    /**
     * True only when an ImageSource is bound and returns a bitmap; showPhotoChoiceDialog uses this
     * to offer editing instead of the source chooser.
     */
    public final boolean hasImageBitmap() {
        return (null != photoEditor && null != photoEditor.getImageBitmap(1));
    }

    public final boolean hasData(Intent data) {
    	return (null != data && null != data.getData());
    }

    /**
     * Without a clip area there is nothing placed to save, so the user goes straight back to the
     * editor.
     */
    public void submitPhoto() {
        if(getRenderer().getClipArea() == null) {
            openEditor();
            return;
        }

        lifecycle.trackEvent(new CategoryTracker(Event.Category.CardBuilder,
                Event.Action.AddPhoto).getEvent());
        //remove the photo valid flag.
        clearPhotoValidFlag();

        // The fresh validation result goes into a bundle handed to RendererCallback as its
        // ordinal, for example 2 for NONE.
        Bundle data = new Bundle();

        data.putInt("agi.app.extras.photo_valid",
                validatePhoto(photoEditor.getImageUri()).ordinal());

        // The gesture transform is written to the ImageSource before the save task runs, so the
        // saved draft keeps the user's placement.
        photoEditor.setImageTransform(imageMatrix);

        new SaveDraftTask(new RendererCallback(data)).execute();
    }

    /**
     * Judges the image by its pixel size and by how much it is scaled on the page, with three
     * dimension resources as limits.
     */
    public final PhotoValidationReason validatePhoto(Uri imageUri) {
        // A null or empty URI means there is no image to judge.
        if (null == imageUri || "".equals(imageUri.toString())) {
            return PhotoValidationReason.UNKNOWN;
        }

        // scaleX is on-page width per image pixel; for example, 600 on-page pixels over a
        // 3000-pixel-wide image give 0.2.
        float clipWidth = transformedBounds.width();
        int[] dimImage = photoEditor.getImageDimensions(-1);

        int dimMax = getResources().getDimensionPixelSize(R.dimen.photo_validation_height);
        int dimMin = getResources().getDimensionPixelSize(R.dimen.photo_validation_width);
        int scale = getResources().getDimensionPixelSize(R.dimen.photo_validation_scale);

        float dimX = dimImage[0];
        float dimY = dimImage[1];

        float scaleX = clipWidth / dimX;

        // The image's width must exceed the photo_validation_height value and its height the
        // photo_validation_width value, else the result is INVALID_DIMENSIONS. After that, a
        // scaleX not below the photo_validation_scale value gives INVALID_SCALE, so with a limit
        // of 1 the 0.2 above passes as NONE.
        if (dimX > dimMax && dimY > dimMin) {
            if(!(scaleX < scale)){
                return PhotoValidationReason.INVALID_SCALE;
            }
        } else {
            return PhotoValidationReason.INVALID_DIMENSIONS;
        }

        return PhotoValidationReason.NONE;
    }

    /**
     * Drops the photo_valid extra so an earlier result is not kept alongside a new submission or a
     * removed photo.
     */
    public final void clearPhotoValidFlag() {
        if (hasExtraKey("agi.app.extras.photo_valid")) {
            removeIntentExtra("agi.app.extras.photo_valid");
        }
    }

    // Makes media scanner scan the file and keeps the scanned uri.
    public final void scanMediaUri(Uri uri) {
        // When the scan reports a URI it replaces selectedUri; a null result keeps the file path
        // URI.
        MediaScanner scanner = new MediaScanner(getBaseContext(), new MediaScanner.ScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                if (uri != null) {
                    selectedUri = uri;
                }
            }
        });
        scanner.scan(uri);
    }

    /**
     * Marks the renderer as rotated, clears any earlier transform and sets the image, then finds
     * the view to transform and starts listening for touches on the slot.
     */
    public final void loadImageIntoView(Uri uri) {
        getRenderer().setRotated(true);
        photoEditor.setImageTransform(new Matrix());
        photoEditor.setImage(uri);
        imageView = findImageView();
        selectedView.setOnTouchListener(this);
    }

    // Reads the orientation and or rotation of a photo from the gallery.
    public final void readOrientation(Uri uri) {
        // Reads the ORIENTATION column of the media store row and passes its value to the renderer
        // as the rotation; a null or empty cursor or a missing column leaves the rotation as it
        // was.
        String[] projection = new String[]{
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.ORIENTATION
        };
        Cursor c = getContentResolver().query(uri, projection, null,
                null, null);
        if (c != null && c.moveToFirst()) {
            int orientation = c.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            if (orientation != -1) {
                getRenderer().setRotation(c.getInt(orientation));
            }
        }
        if (c != null)
            c.close();
    }

	/**
	 * Maps the EXIF orientation tag to degrees, so ROTATE_90 gives 90, and sets that as the
	 * renderer rotation. An unreadable file or a missing tag leaves the rotation unchanged, while
	 * other tag values, such as flips, set it to 0.
	 */
	public final void readExifFileOrientation(final File file) {
	    // Obtain the image orientation.
	    ExifInterface exif = null;
	    try {
	        exif = new ExifInterface(file.getAbsolutePath());
	    } catch (IOException e) {
	    }
	    if (null != exif) {
	        int e = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
	        int orientation = 0;
	        if (e != -1) {
	            switch (e) {
	                case ExifInterface.ORIENTATION_ROTATE_270:
	                    orientation = 270;
	                    break;
	                case ExifInterface.ORIENTATION_NORMAL:
	                    break;
	                case ExifInterface.ORIENTATION_ROTATE_180:
	                    orientation = 180;
	                    break;
	                case ExifInterface.ORIENTATION_ROTATE_90:
	                    orientation = 90;
	                    break;
	            }
	            getRenderer().setRotation(orientation);
	        }
	    }
	}

    /**
     * Launches the system camera to write into a new file exposed through this app's FileProvider,
     * whose authority is the package name plus ".provider"; the result returns with request code
     * 1, the CAMERA ordinal.
     */
    public void startCameraCapture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        photoFile = ImageFiles.getImageFile(this, getFilesDir());

        // If no file could be made, the camera starts without an output URI.
        if (null != photoFile) {
            Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile);

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            //Grant the camera app write access to the output uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The grant differs by version: from Lollipop the flag alone covers EXTRA_OUTPUT,
                // on Jelly Bean the URI is also put in ClipData so the flag applies to it, and on
                // older versions write access goes to every activity that can handle the intent.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                takePictureIntent.setClipData(ClipData.newUri(getContentResolver(), "photo", uri));
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                List< ResolveInfo> resInfoList = getPackageManager().queryIntentActivities
                        (takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }

        }
        startActivityForResult(takePictureIntent, PhotoSource.CAMERA.ordinal());
	}
	
    /**
     * Opens the system picker over external images; the result returns with request code 0, the
     * GALLERY ordinal.
     */
    public void startGalleryPicker() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        startActivityForResult(intent, PhotoSource.GALLERY.ordinal());
    }
	
    /**
     * Menu positions index the list from getPhotoSources, which matches how showSourceChooser
     * built the menu.
     */
    public final DialogInterface.OnClickListener createSourceClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                PhotoSource source = getPhotoSources()[which];
                switch(source) {
                    case FACEBOOK:
                        // Hidden here; onActivityResult shows it again if the Facebook gallery
                        // returns a cancelled result.
                        nextButton.setVisibility(View.INVISIBLE);
                        intent.setAction(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_FACEBOOK_GALLERY));
                        // Every source is started with its enum ordinal as the request code.
                        PhotoActivity.this.startActivityForResult(intent, PhotoSource.FACEBOOK.ordinal());
                        break;
                    case CAMERA:
                    case GALLERY:
                        // Camera and gallery wait for storage permission: the source is
                        // remembered, and the headless fragment added in onCreate asks for access
                        // and replies through onExecute, onEnable or onDisable.
                        pendingSource = source;

                        awaitingPermission = true;

                        PermissionsFragment permissionsFragment = (PermissionsFragment) PhotoActivity.this
                                .getSupportFragmentManager().findFragmentByTag("agi.app.settings.PermissionsFragment");
                        permissionsFragment.onPermissionClicked(findViewById(R.id.photo_snack_bar));

                        break;
                    default:
                        // Cancel drops any camera file and returns to the editor.
                        photoFile = null;
                        openEditor();
                        break;
                }

            }
        };
    }

    /**
     * Builds the menu labels from each source's string resource and shows a new dialog from the
     * shared builder, replacing its earlier title and items.
     */
    public final void showSourceChooser() {
        String title = getString(R.string.choose_photo_dialog_title);
        PhotoSource[] photoSources = getPhotoSources();
        CharSequence[] sourceMenuItems = new CharSequence[photoSources.length];

        for(int i = 0; i < photoSources.length; i++) {
            sourceMenuItems[i] = getString(photoSources[i].getResourceId());
        }

        mDialogBuilder.setTitle(title);
        mDialogBuilder.setItems(sourceMenuItems, createSourceClickListener());
        mDialogBuilder.create().show();
    }

    /**
     * Results from camera, gallery and Facebook arrive here. A successful one is routed by source,
     * a cancelled one restores the next button and reopens the chooser, and any other result code
     * only clears photoFile.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode determines which activity was executed.
        finishActivity(requestCode);
        // Only a completed capture keeps the camera file as the photo to restore.
        if (resultCode != Activity.RESULT_OK || requestCode != PhotoSource.CAMERA.ordinal()) {
            photoFile = null;
        }
        if (resultCode == Activity.RESULT_OK) {
            // Marks that a result arrived so showPhotoChoiceDialog does not reopen a dialog when
            // the draft reloads.
            hasActivityResult = true;
            // Every source is started with its enum ordinal as the request code.
            PhotoSource source = PhotoSource.values()[requestCode];
            switch (source) {
                case GALLERY:
                case FACEBOOK:
                    // Gallery and Facebook return the picked image as the intent's data URI.
                    loadImageFromUri(data.getData());
                    break;
                case CAMERA:
                	// The capture lives in photoFile; the intent, which may be null, is passed on
                	// for any URI the camera returned.
                	setCameraResult(photoFile, data);
                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            //The next button is hidden while the Facebook gallery is open
            if (nextButton.getVisibility() == View.INVISIBLE) {
                nextButton.setVisibility(View.VISIBLE);
            }
            showSourceChooser();
        }
    }

    /**
     * Offers actions on an existing photo: positions 0 to 3 of photoActEditChoice map to remove
     * (dialog 0), choose another source, adjust the placement, and go to the editor.
     */
    public final void showEditChoices() {
        String title = getString(R.string.photoActEditChoiceHeading);
        String[] photoEditChoice = getResources().getStringArray(R.array.photoActEditChoice);

        mDialogBuilder.setTitle(title);
        mDialogBuilder.setItems(photoEditChoice, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case 0:
                        showDialog(0);
                        break;
                    case 1:
                        showSourceChooser();
                        break;
                    case 2:
                        // Adjusting reuses the current transform, shifted by the clip area's
                        // top-left corner as in the renderer listener, and turns on touch editing
                        // for the slot.
                        imageView = findImageView();
                        imageMatrix.postTranslate(-renderer.getClipArea().left, -renderer.getClipArea().top);
                        selectedView.setOnTouchListener(PhotoActivity.this);
                        dialog.dismiss();
                        break;
                    case 3:
                        openEditor();
                        break;
                }
            }

        });

        mDialogBuilder.create().show();
    }

    /**
     * Nothing is shown right after an activity result; otherwise an existing bitmap brings up the
     * edit choices and an empty slot brings up the source chooser.
     */
    public final void showPhotoChoiceDialog() {
        if (!hasActivityResult && hasImageBitmap()) {
            showEditChoices();
        } else if (!hasActivityResult) {
            showSourceChooser();
        }
    }

	/**
	 * Back asks for confirmation through dialog 2 instead of leaving at once.
	 */
	@Override
    public void onBackPressed() {
        //Display dialog to warn user they will escape editor:
        showDialog(2);
    }

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.photo);

        View rootView = findViewById(R.id.photo_layout_root);
        leftRotateButton = rootView.findViewWithTag("leftRotate");
        rightRotateButton = rootView.findViewWithTag("rightRotate");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        TextView headerTitleText = (TextView) findViewById(R.id.header_title);
        headerTitleText.setText(R.string.add_photo);
        
        placeholderLayout = (RelativeLayout) findViewById(R.id.card_placeholder_photo);
        // The photo area fills the screen height and 90% of its width, for example 972 pixels on a
        // 1080-pixel-wide screen; mPageBounds below copies this size.
        placeholderLayout.getLayoutParams().height = metrics.heightPixels;
        placeholderLayout.getLayoutParams().width = (int)(metrics.widthPixels * .90);

        // Set the next button listener
        nextButton = (TextView) findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPhoto();
            }
        });

        mPageBounds = new RectF(0.0f, 0.0f, placeholderLayout.getLayoutParams().width, 
                placeholderLayout.getLayoutParams().height);
        Intent intent = getIntent();
        draft = new DraftDecorator(intent);
        // The draft and page index come from the launching intent; -1 means no page index was
        // passed.
        pageIndex = intent.getIntExtra("agi.app.extras.page_index", -1);
        setRenderer(new RelativeLayoutRenderer(getApplicationContext(), placeholderLayout, createRendererListener()));
        // Pages 2 and 3 use the left and right background styles; other pages keep the renderer's
        // default.
        if (pageIndex == 2) {
            getRenderer().setBackgroundStyle(PageBackgroundStyle.LEFT);
        } else if(pageIndex == 3) {
            getRenderer().setBackgroundStyle(PageBackgroundStyle.RIGHT);
        }
        // Rendering starts unrotated; loadImageIntoView switches it to rotated once an image is
        // set.
        getRenderer().setRotated(false);
        loadDraft();
        
        mDialogBuilder = new AlertDialog.Builder(this);
        mDialogBuilder.setOnCancelListener(dialogCancelListener);
        
        // Rotate buttons are found by tag and may be absent from the layout.
        if(leftRotateButton != null)
            leftRotateButton.setOnTouchListener(rotateTouchListener);
        if(rightRotateButton != null)
            rightRotateButton.setOnTouchListener(rotateTouchListener);

        // Reset callbacks finish pending picks through the listener built above.
        setResetListener(createPageListener());

        //Create a headless fragment which allows us to check/request permissions
        PermissionsFragment permissionsFragment = PermissionsFragment.newInstance(PermissionsFragment.Permission.WRITE_EXTERNAL_STORAGE);
        // createSourceClickListener later finds the fragment by this tag, so the two tag strings
        // must match.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(permissionsFragment, "agi.app.settings.PermissionsFragment");
        fragmentTransaction.commit();
	}

    /**
     * After a pause the draft is bound again, and touch handling is reattached to any selected
     * slot.
     */
    @Override
    public void onResume() {
        if(isPaused()) {
            bindDraft(draft);
            setPaused(false);
        }
        if (null != selectedView) {
            selectedView.setOnTouchListener(this);
        }
        super.onResume();
    }

    /**
     * Builds dialogs by id: 100 is a spinner, 0 removes the photo, 2 confirms leaving and 4
     * reports an error. Any dialog still showing is dismissed first.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        if (null != currentDialog && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }

        switch (id) {
                        
                        case 100:
                            currentDialog = SpinnerDialog.showSpinner(PhotoActivity.this);
                            break;
                        case 0:
                        	currentDialog = new AlertDialog.Builder(PhotoActivity.this)
                        	.setTitle(R.string.remove_photo_dialog_title)
                        	.setMessage(R.string.remove_photo_dialog)
                        	.setPositiveButton(R.string.remove_photo_dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                	// Removing clears the image, saves the draft without a
                                	// validation bundle and drops the stored validation result.
                                	photoEditor.removeImage();
                                    new SaveDraftTask(new RendererCallback()).execute();
                                    clearPhotoValidFlag();
                                }
                            })
                            .setNegativeButton(R.string.choose_photo_dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                     // Keeping the photo returns to the same choice dialogs.
                                     showPhotoChoiceDialog();
                                }
                            }).create();
                            
                        	break;
	                case 2:
	                    // The positive button leaves for the editor; the negative one only closes
	                    // the dialog and keeps the user here.
	                    currentDialog = new AlertDialog.Builder(PhotoActivity.this)
	                            .setTitle(R.string.signature_exit_dialog_title)
	                            .setMessage(R.string.card_builder_exit)
	                            .setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                                    dialog.dismiss();
	                                    openEditor();
	                                }
	                            })
	                            .setNegativeButton(R.string.signature_exit_dialog_negative, new DialogInterface.OnClickListener() {
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                                    dialog.dismiss();
	                                }
	                            }).create();
	                    break;
	                case 4:
	                    currentDialog = new AlertDialog.Builder(PhotoActivity.this)
	                            .setTitle(R.string.alert_dialog_title_error)
	                            .setMessage(R.string.alert_dialog_msg_default_error)
	                            .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                                    // The error dialog is removed so it is rebuilt fresh if
	                                    // shown again, then the user is sent to the editor.
	                                    removeDialog(4);
	                                    openEditor();
	                                }
	                            }).create();
	                    break;
                }
        
        // When no dialog has been built, the id is left to the base class.
        if (null != currentDialog) {
            return currentDialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Restores a camera capture saved by onSaveInstanceState: it is selected by its path and its
     * EXIF rotation is read, so bindDraft can show it.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("agi.app.extras.url")) {
            photoFile = new File(savedInstanceState.getString("agi.app.extras.url"));
            Uri fileUri = Uri.parse(Uri.fromFile(photoFile).getPath());
            selectedUri = fileUri;
            readExifFileOrientation(photoFile);
            imageReady = true;
        }
    }

    /**
     * Saves the camera file path so a recreated activity can restore the capture.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (null != photoFile) {
            savedInstanceState.putString("agi.app.extras.url", photoFile.getPath());    
        }
    }
    
    /**
     * Hands the image of each direct ImageView child to ImageUtils.recycle and resets the result
     * and ready flags, so the next start begins the selection flow again.
     */
    @Override
    public void onStop()
    {
      for( int iIndx = 0; iIndx < placeholderLayout.getChildCount(); iIndx++ ) {
          View child = placeholderLayout.getChildAt( iIndx );
          if (child != null && child instanceof ImageView ) {
              ImageUtils.recycle((ImageView)child);
          }
      }
      hasActivityResult = false;
      imageReady = false;
      currentDialog = null;
      super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stops the rotate timer's background thread if a button was still held.
        if (repeatTimer != null) {
            repeatTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Drives dragging, pinch scaling and two-finger rotation of the image. The image view turns
     * half transparent while a gesture runs and opaque again on the final lift.
     */
    @Override
    public boolean onTouch(View inflatedView, MotionEvent event) {
        if (null == imageView) {
            return false;
        }
        selectedView = inflatedView;
        imageView.setAlpha(128);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A first finger starts a drag from a snapshot of the current transform.
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = DRAG;
                isRotating = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = getFingerSpacing(event);
                // Scaling starts only when the fingers are more than 10 pixels apart, which avoids
                // dividing by a tiny start distance; rotation tracking starts either way.
                if (startDistance > 10f) {
                    savedMatrix.set(imageMatrix);
                    computeMidpoint(midPoint, event);
                    touchMode = ZOOM;
                }
                isRotating = true;
                startRotation = getFingerAngle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    // Drag offsets are measured from the first touch, so each move replaces the
                    // previous offset instead of adding to it.
                    if (shouldAllowDrag(event.getX(), event.getY())) {
                        imageMatrix.set(savedMatrix);
                        imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    }
                } else if (touchMode == ZOOM) {
                    float fingerSpacing = getFingerSpacing(event);
                    float scale = 0f;
                    if (fingerSpacing > 10f) {
                        imageMatrix.set(savedMatrix);
                        // Scale is the ratio to the starting spacing, pivoting on the image's
                        // current centre; fingers 100 pixels apart that move to 150 scale by 1.5.
                        scale = fingerSpacing / startDistance;
                        imageMatrix.postScale(scale, scale, transformedBounds.centerX(), transformedBounds.centerY());
                    }
                    if (isRotating) {
                        // Rotation is the change in finger angle since the pinch began, around the
                        // same centre.
                        float angle = getFingerAngle(event) - startRotation;
                        imageMatrix.postRotate(angle, transformedBounds.centerX(), transformedBounds.centerY());
                    }

                    // Past a 2x step the pinch is rebased: a start spacing of 100 reaching 250
                    // applies 2.5, then 250 becomes the new base, so a later 260 applies 1.04 on
                    // top of the saved result.
                    if (scale > 2f) {
                        startDistance = fingerSpacing;
                        savedMatrix.set(imageMatrix);
                        computeMidpoint(midPoint, event);
                        startRotation = getFingerAngle(event);
                    }

                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a second finger ends the gesture; moves do nothing until a new first
                // touch.
                touchMode = NONE;
                isRotating = false;
                break;
            case MotionEvent.ACTION_UP:
                imageView.setAlpha(255);
                isRotating = false;
                break;
        }
        // Keeps transformedBounds in step with the transform for the pivot and the edge checks.
        imageMatrix.mapRect(transformedBounds, originalBounds);
        // Only ImageView targets get the matrix; other views are skipped through the caught cast
        // error.
        try {
            ImageView iv = (ImageView)(selectedView);
            iv.setImageMatrix(imageMatrix);
        } catch(ClassCastException e) {
        }
        return true;
    }
    /**
     * Holding a rotate button turns the image by 1 degree every 50 ms, starting at once, so about
     * 20 degrees per second held, until release or cancel.
     */
    public final View.OnTouchListener rotateTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(imageView == null) {
                return false;
            }
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each press gets a fresh timer, since a cancelled Timer cannot schedule again.
                repeatTimer = new Timer();
                imageView.setAlpha(128);
                if(v.getId() == leftRotateButton.getId())
                    repeatTimer.schedule(new RotateLeftTask(), 0, 50);
                else if(v.getId() == rightRotateButton.getId())
                    repeatTimer.schedule(new RotateRightTask(), 0, 50);
                return true;
             } else if(event.getAction() == MotionEvent.ACTION_UP
                     || event.getAction() == MotionEvent.ACTION_CANCEL) {
                 // repeatTimer is only created on ACTION_DOWN, so an ACTION_UP or ACTION_CANCEL
                 // always follows a DOWN that set it.
                 repeatTimer.cancel();
                 imageView.setAlpha(255);
                 return true;
             }
            return false;
        }
    	
    };

    /**
     * Runs on the timer thread, so it changes only the matrix and leaves the view update to
     * updateHandler on the main thread.
     */
    public class RotateLeftTask extends TimerTask {

        @Override
        public void run() {
            imageMatrix.postRotate(-1, transformedBounds.centerX(), transformedBounds.centerY());
            updateHandler.sendEmptyMessage(0);
        }
        
    }

    /**
     * Same as RotateLeftTask, with +1 degree per tick.
     */
    public class RotateRightTask extends TimerTask {

        @Override
        public void run() {
            imageMatrix.postRotate(1, transformedBounds.centerX(), transformedBounds.centerY());
            updateHandler.sendEmptyMessage(0);
        }
        
    }
    /**
     * Created with the activity on the main thread, so it applies timer changes where views may be
     * touched: it refreshes transformedBounds and sets the matrix on an ImageView slot.
     */
    public final Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            imageMatrix.mapRect(transformedBounds, originalBounds);
            if (selectedView instanceof ImageView) {
                ((ImageView)selectedView).setImageMatrix(imageMatrix);
            }
        }
    };
    
    /**
     * Decides whether a drag step may move the image, blocking it once the image is nearly off the
     * page. The margin is a fifth of the selected view's width, for example 100 for a 500-pixel
     * view.
     */
    public final boolean shouldAllowDrag(float currentX, float currentY) {
        int coords[] = new int[2];
        selectedView.getLocationOnScreen(coords);
        
        int posX = coords[0];
        int posY = coords[1];
        
        int pageWidth = selectedView.getWidth();
        int pageHeight = selectedView.getHeight();
        
        int margin = pageWidth / 5;
        // A blocked left or top side is released as soon as the finger is right of, or below,
        // where the drag began, so the user can pull the image back.
        if (nearTopEdge && startPoint.y < currentY) {
            nearTopEdge = false;
            return true;
        } else if (nearLeftEdge && startPoint.x < currentX) {
            nearLeftEdge = false;
            return true;
        }
        boolean allowDrag;
        // Left and top block when the image's right edge, or its bottom edge, falls under the
        // margin, for example below 100.
        if (transformedBounds.right < margin) {
            nearLeftEdge = true;
            allowDrag = false;
        } else if (transformedBounds.bottom < margin) {
            nearTopEdge = true;
            allowDrag = false;
        } else {
            allowDrag = true;
        }
        // Right and bottom mirror this for a finger left of or above the start point; they block
        // when the image's left edge passes the width minus the margin, for example 400, or its
        // top passes the height minus the same width-based margin.
        if (nearBottomEdge && startPoint.y > currentY) {
            nearBottomEdge = false;
            return allowDrag;
        } else if (nearRightEdge && startPoint.x > currentX) {
            nearRightEdge = false;
            return allowDrag;
        } else if (transformedBounds.left > pageWidth - margin) {
            nearRightEdge = true;
            return false;
        } else if (transformedBounds.top > pageHeight - margin) {
            nearBottomEdge = true;
            return false;
        } else {
            return allowDrag;
        }
    }

    /**
     * Denied permission sends the user back to the source chooser, but only for a request made
     * from it.
     */
    @Override
    public void onDisable(PermissionsFragment.Permission permission) {
        if(awaitingPermission) {
            awaitingPermission = false;
            showSourceChooser();
        }
    }

    /**
     * Granted permission launches the remembered camera or gallery source once, then forgets it.
     */
    @Override
    public void onExecute(PermissionsFragment.Permission permission) {
        if(awaitingPermission) {
            awaitingPermission = false;

            if (pendingSource == PhotoSource.GALLERY) {
                startGalleryPicker();
            } else if(pendingSource == PhotoSource.CAMERA) {
                startCameraCapture();
            }

            pendingSource = PhotoSource.NONE;
        }
    }

    /**
     * Newly enabled permission is handled like an already granted one.
     */
    @Override
    public void onEnable(PermissionsFragment.Permission permission) {
        if(awaitingPermission) {
            onExecute(permission);
            awaitingPermission = false;
        }
    }
}
