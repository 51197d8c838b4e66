/*
 * Lets the user draw a signature over one rendered card page and writes the strokes into that
 * page's signature element in the draft. onCreate reads the page index and element id from the
 * intent, sizes the canvas and waits for the first layout before loading the draft. bindDraft
 * renders the page into a zero-sized container, finds the signature element by id and gives the
 * canvas its stroke list and color. Done copies the canvas strokes into the element and saves the
 * draft, while doneInProgress blocks repeat taps and keys. A shake or the trash button asks to
 * erase, and Back asks to leave through openEditor.
 */
package agi.app.cardbuilder.signature;

import agi.analytics.Event;
import agi.app.R;
import agi.app.cardbuilder.BaseRendererActivity;
import agi.app.cardbuilder.PageBackgroundStyle;
import agi.app.content.DraftDecorator;
import agi.app.product.DefaultEditablePage;
import agi.product.PathWrapper;
import agi.product.RenderableProduct;
import app.design.PathContainer;
import app.render3.GeometryUtils;
import app.analytics.order.CategoryTracker;
import app.analytics.order.SignatureLineEvent;
import app.dialog.SpinnerDialog;
import app.draft.RelativeLayoutRenderer;
import app.draft.SaveDraftTask;
import app.util2.Logger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Card signature activity
 */
public class SignatureActivity extends BaseRendererActivity implements RadioGroup.OnCheckedChangeListener, SensorEventListener
{
    public boolean doneInProgress = false; //protects against double taps
    /**
     * Shared with the canvas through setPaths and retained across configuration changes.
     */
    public List<PathWrapper> savedPaths = new ArrayList<PathWrapper>();

    public SignatureCanvasView canvasView;

    public View signatureView;
    public PathContainer signatureInstance; //holds signature PathContainer so it can be modified
    public RelativeLayout signatureContainer;

    public SensorManager sensorManager;
    public Sensor accelerometer;
    /**
     * Last accepted accelerometer sample and the one before it, compared in onSensorChanged.
     */
    public float prevAccelX, prevAccelY, prevAccelZ, accelX, accelY, accelZ;
    /**
     * Starts at zero, so the first sample's time difference is the whole clock value and its
     * computed speed is near zero.
     */
    public long lastSensorTimeMillis;

    /**
     * Each is built once in onCreateDialog and reused; each one keeps the other from opening over
     * it.
     */
    public Dialog eraseDialog, exitDialog;

    /**
     * Stays -1 when the intent lacks the extra.
     */
    public int pageIndex = -1;
    public int instanceId = -1;


    /**
     * The add-signature event is sent only when the canvas holds strokes.
     */
    @Override
    public void openEditor() {
        if(canvasView.getPaths().size() != 0)
            lifecycle.trackEvent(new CategoryTracker(Event.Category.CardBuilder, Event.Action.AddSignature).getEvent());

        super.openEditor();
    }

    /**
     * Only loads started through this override set the flag; the renderer listener's onClear
     * clears it. onLayoutReady calls the base method directly, so the first load does not set it.
     */
    @Override
    public void loadDraft()
    {
        doneInProgress = true;
        super.loadDraft();
    }

    @Override
    public void bindDraft(DraftDecorator decorator)
    {
        // Relies on layout having run, since computeScaledPageRect reads the canvas width and
        // height.
        RectF scaledRect = computeScaledPageRect();
        signatureContainer = new RelativeLayout(getApplicationContext());
        signatureContainer.setLayoutParams(new RelativeLayout.LayoutParams( 0, 0));

        RelativeLayoutRenderer.RelativeLayoutListener rendererListener = new RelativeLayoutRenderer.RelativeLayoutListener() {
            @Override
            public void onClear() {
                doneInProgress = false; //allow done button press to take place
                removeDialog(100); //remove progress dialog after rendering is complete
            }
        };
        setRenderer(new RelativeLayoutRenderer(getApplicationContext(), signatureContainer,rendererListener));

        // Pages 2 and 3 get the left and right background styles; any other index keeps the
        // renderer's default.
        if(pageIndex==2)
            getRenderer().setBackgroundStyle(PageBackgroundStyle.LEFT);
        else if(pageIndex==3)
            getRenderer().setBackgroundStyle(PageBackgroundStyle.RIGHT);

        RenderableProduct product = draft.getProduct();
        product.renderPage(pageIndex, getRenderer(), scaledRect);
        // Must follow renderPage, since the lookup searches the views just rendered into
        // signatureContainer.
        signatureInstance = findSignatureInstance();

        // A default color that does not parse is printed, and the canvas color is left unchanged.
        try {
            DefaultEditablePage editablePage = (DefaultEditablePage) product.getPage(pageIndex);
            // A resource flag picks between the page's default signature color and plain black.
            if(getResources().getBoolean(R.bool.config_should_draw_with_default_signature_color)) {
                canvasView.setColor(Color.parseColor(editablePage.getDefaultSignatureColor()));
            }
            else {
                canvasView.setColor(Color.BLACK);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // An existing signature's paths replace the list retained in onCreate; otherwise the
        // canvas keeps drawing into that list.
        if(signatureView instanceof SignatureView) {
            savedPaths = ((SignatureView)signatureView).getPaths();
        }

        canvasView.setPaths(savedPaths);

    }

    /**
     * Clears both the canvas and the draft element, and only when the canvas has strokes.
     */
    public void clearSignature()
    {
        if(canvasView.getPaths().size() != 0) {
            canvasView.clear();
            signatureInstance.removeAllPaths();
        }
    }

    /**
     * The rendered view with the intent's instance id carries its PathContainer as its tag; if no
     * such view exists, this throws.
     */
    public final PathContainer findSignatureInstance()
    {
        signatureView = signatureContainer.findViewById(instanceId);
        if (signatureView != null) {
            return (PathContainer) signatureView.getTag();
        }
        else {
            throw new NullPointerException("Expected signature instance");
        }
    }

    /**
     * Returns null when the extra is missing; the absence is only logged.
     */
    public final RectF getPageRect()
    {
        RectF rect = getIntent().getParcelableExtra("agi.app.extras.page_rect");
        if (rect == null) {
            Logger.debug("EXTRA_PAGE_RECT is empty");
        }

        return rect;
    }

    /**
     * Returns null when the extra is missing; the absence is only logged.
     */
    public final RectF getRect()
    {
        RectF rect = getIntent().getParcelableExtra("agi.app.extras.rect");
        if (rect == null) {
            Logger.debug("EXTRA_RECT is empty");
        }

        return rect;
    }

    /**
     * The scale comes from comparing the canvas bounds with the intent's rect and is then applied
     * to the page rect, so the page is drawn at the canvas's scale.
     */
    public final RectF computeScaledPageRect()
    {
        RectF r1 = getRect();
        RectF r2 = new RectF(0, 0, canvasView.getWidth(), canvasView.getHeight());
        float scale = GeometryUtils.computeScale(r2, r1);
        return GeometryUtils.scaleRect(getPageRect(), scale);
    }

    /**
     * Skipped while the erase dialog is showing.
     */
    public void showExitDialog()
    {
        if(eraseDialog == null || !eraseDialog.isShowing()) {
            showDialog(EXIT_DIALOG);
        }
    }

    public void onLayoutReady()
    {
        super.loadDraft();
    }

    /**
     * Strokes with no operations are skipped; the rest go into the signature element with their
     * width. The save runs as a task, and only its error path clears doneInProgress here.
     */
    public final void commitSignature()
    {
        for (PathWrapper p : canvasView.getPaths())
        {
            if(p.getPathOperations().size() > 0) {
                signatureInstance.addPath(p.path, p.width, null);
            }
        }
        new SaveDraftTask(new RendererCallback() {
            @Override
            public void onError() {
                // Done can be tapped again once the save has failed.
                doneInProgress = false;
                super.onError();
            }
        }).execute();
    }

    /**
     * Sizes use 5, 8, 10 and 14 dp converted to pixels, the same values as penSizes; for example,
     * 8 dp at density 2 becomes 16 px. An unknown id changes nothing and sends no event.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int ifCheckedId)
    {
        Event.Label label = null;
        if(ifCheckedId==R.id.pen_size_1) {
            label = Event.Label.SignatureS;
            float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            canvasView.setPenSize(width);
        }
        else if(ifCheckedId==R.id.pen_size_2) {
            label = Event.Label.SignatureM;
            float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            canvasView.setPenSize(width);
        }
        else if(ifCheckedId==R.id.pen_size_3) {
            label = Event.Label.SignatureL;
            float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            canvasView.setPenSize(width);
        }
        else if(ifCheckedId==R.id.pen_size_4) {
            label = Event.Label.SignatureXL;
            float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
            canvasView.setPenSize(width);
        }
        if(label != null)
            lifecycle.trackEvent(new SignatureLineEvent(label).buildEvent());
    }

    public void onClickDoneButton(View view)
    {
        // Ignored while a draft is loading, rendering or saving. Without a canvas the editor opens
        // with nothing committed.
        if(doneInProgress)
            return;

        if (canvasView != null)
        {
            // Set before committing, so taps and keys arriving during the save are swallowed.
            doneInProgress = true;
            commitSignature();
        }
        else
        {
            openEditor();
        }
    }

    /**
     * Holds dp values until onCreate converts them to pixels in place; afterwards only the first
     * entry is read.
     */
    public final float penSizes[] = {5,8,10,14};
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature);

        pageIndex = getIntent().getIntExtra("agi.app.extras.page_index", -1);
        instanceId = getIntent().getIntExtra("agi.app.extras.instance_identifier", -1);

        final View root = findViewById(R.id.signature_root);

        TextView headerTitle = (TextView) root.findViewWithTag("header_title");
        if (headerTitle != null) {
            headerTitle.setText(R.string.sign_your_card);
        }
        View nextButton = root.findViewWithTag("next_button");
        if(nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickDoneButton(v);
                }
            });
        }

        // Registered here and in onRestart and unregistered in onStop, so shake detection runs
        // only between start and stop.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);

        for(int i=0;i<penSizes.length;i++) {
            penSizes[i] = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, penSizes[i], getResources().getDisplayMetrics());
        }

        RadioGroup sizeGroup = (RadioGroup) findViewById(R.id.pen_size_group);
        sizeGroup.setOnCheckedChangeListener(this);

        // A list retained across a configuration change replaces the empty one; bindDraft may
        // still replace it with an existing signature's paths.
        if (getLastCustomNonConfigurationInstance() != null)
        {
            savedPaths = (List<PathWrapper>) getLastCustomNonConfigurationInstance();
        }


        canvasView = (SignatureCanvasView) findViewById(R.id.signature_foreground);

        //add clear button
        View trashCanButton = findViewById(R.id.signature_trash_can_button);
        trashCanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(ERASE_DIALOG);
            }
        });

        //set canvas bounds to fill workspace accounting for background size
        final View backgroundBox = root.findViewWithTag("signature_background_box");
        if(backgroundBox != null) {
            // Posted so the box has been measured first. Density is truncated to an int: at 2.75
            // it becomes 2, giving a 22 px side margin and an 18 px top margin. The canvas is then
            // 44 px narrower and 36 px shorter than the box and sits 9 px below its top.
            backgroundBox.post(new Runnable() {
                @Override
                public void run() {
                    final int INSET_PADDING = 11;
                    int dpi = (int)getResources().getDisplayMetrics().density;
                    int margin = INSET_PADDING*dpi;
                    int topMargin = 9*dpi;
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(backgroundBox.getWidth()-margin*2, backgroundBox.getHeight()-2*topMargin);
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, backgroundBox.getId());
                    layoutParams.setMargins(margin,topMargin/2,0,-margin);

                    canvasView.setLayoutParams(layoutParams);
                }
            });
        }


        draft = new DraftDecorator(getIntent());

        //set pen to small
        canvasView.setPenSize(penSizes[0]);

        // Removed on its first call so onLayoutReady runs once; API levels below 16 only have the
        // older method name.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                onLayoutReady();
            }
        });
    }

    /*
        Handle Dialogs and Alerts
     */

    private static final int ERASE_DIALOG = 1;
    private static final int EXIT_DIALOG = 101;

    /**
     * The erase and exit dialogs are cached in fields, while the spinner with id 100 is created
     * anew each time.
     */
    @Override
    public Dialog onCreateDialog(int id)
    {
        switch (id)
        {
            // Confirming records the clear action and erases the strokes; declining only dismisses
            // the dialog.
            case ERASE_DIALOG:
                if (eraseDialog == null)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.signature_shake_erase_message)
                        .setPositiveButton(R.string.signature_shake_erase_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                lifecycle.trackAction(Event.Category.Signature, Event.Action.ClearSignature);
                                clearSignature();
                            }
                        }).setNegativeButton(R.string.signature_shake_erase_negative, new DialogInterface.OnClickListener()
                           {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i)
                               {
                                   dialogInterface.dismiss();
                               }
                           });
                    eraseDialog = builder.create();
                }

                return eraseDialog;
            case EXIT_DIALOG:
                if(exitDialog == null) {
                    // Confirming goes to the editor without committing the strokes.
                    exitDialog = new AlertDialog.Builder(this).setTitle(R.string.signature_exit_dialog_title).setMessage(R.string.card_builder_exit).setPositiveButton(R.string.signature_exit_dialog_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openEditor();
                        }
                    }).setNegativeButton(R.string.signature_exit_dialog_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create();
                }
                return exitDialog;
            case 100://progress dialog shown while the signature is being rendered
                return SpinnerDialog.showSpinner(this);
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void onDestroy()
    {
        // Frees the canvas bitmap before the activity is torn down.
        canvasView.releaseBitmap();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e)
    {
        // Every key, not just Back, is consumed while the flag is set.
        if(doneInProgress){//disable backPress while done is in progress
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            showExitDialog();
            return true;
        }

        return super.onKeyDown(keyCode, e);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // The canvas draws into the list bindDraft gave it, so this holds the strokes drawn since.
        return savedPaths;
    }

    /**
     * Samples are taken at most once per 100 ms. Speed is the change in the sum of the three axes,
     * divided by the elapsed milliseconds and multiplied by 10000. A change of 20 over 110 ms
     * gives about 1818, which is above 1600, so the erase dialog opens unless the exit dialog is
     * showing. The previous values are updated only on accepted samples.
     */
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        long curTime = System.currentTimeMillis();
        // only allow one update every 100ms.
        if ((curTime - lastSensorTimeMillis) > 100)
        {
            long diffTime = (curTime - lastSensorTimeMillis);
            lastSensorTimeMillis = curTime;

            accelX = event.values[0];
            accelY = event.values[1];
            accelZ = event.values[2];

            float speed = Math.abs(accelX+accelY+accelZ - prevAccelX - prevAccelY - prevAccelZ)/ diffTime * 10000;

            if (speed > 1600)
            {
                if(exitDialog==null || !exitDialog.isShowing()) {
                    showDialog(ERASE_DIALOG);
                }
            }

            prevAccelX = accelX;
            prevAccelY = accelY;
            prevAccelZ = accelZ;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i)
    {
    }

    @Override
    public void onStart()
    {
        super.onStart();
        lifecycle.trackScreen(this, Event.Screen.Signature);
    }

    @Override
    public void onStop()
    {
        sensorManager.unregisterListener(this);
        super.onStop();
    }
}
