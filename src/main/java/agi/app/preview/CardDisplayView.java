/*
 * Renders a card with OpenGL ES on a translucent surface placed above the window. It turns touches
 * into a page state machine that drives a RotaryDial controller and a BaseRenderer. The
 * constructor taking both picks an EGL config, installs the renderer, and routes each touch
 * through a GestureDetector first. Scrolls tilt, rotate or turn the card depending on state and
 * can change page; single taps switch toward page 2 or page 3; lifting a finger settles partial
 * moves. The state field is written here only through setState and is read by both listeners.
 */
package agi.app.preview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import app.render.BaseRenderer;
import app.render.CardRequest;
import app.render.GlExtensions;
import app.render.RotaryDial;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL;

public class CardDisplayView
extends GLSurfaceView
{
    /**
     * BETWEEN_PAGE_2_3 is the state while a scroll rotates the card. The PAUSE states are entered
     * when a scroll pushes rotation past the 90 threshold and a spin starts.
     */
    public static
    enum State
    {
        PAGE_1,
        PAGE_2,
        PAGE_2_PAUSE,
        BETWEEN_PAGE_2_3,
        PAGE_3,
        PAGE_4,
        PAGE_4_PAUSE
    }

    public State state;
    public GestureDetector gestureDetector;
    public View.OnTouchListener touchListener;
    public BaseRenderer renderer;
    public RotaryDial cardController;

    /**
     * Only the three-argument constructor sets up rendering, the controller and touch handling.
     */
    public
    CardDisplayView( Context context )
    {
        super( context );
    }

    public
    CardDisplayView( Context context, AttributeSet attributes )
    {
        super(context, attributes);
    }

    public
    CardDisplayView( Context context, RotaryDial controller, BaseRenderer renderer )
    {
        super( context );
        // Placing the surface on top, together with the translucent format below, lets transparent
        // pixels show the window behind the card.
        setZOrderOnTop(true);
        cardController = controller;
        // The state starts at PAGE_1 before any listener exists that could read it.
        setState(State.PAGE_1);

        // Every GL object handed to the renderer is wrapped in GlExtensions.
        setGLWrapper(new GLWrapper()
        {
            @Override
            public GL wrap( GL gl )
            {
                return new GlExtensions(gl);
            }
        });

        // A paused renderer gets an ES 2 context and the depth-searching chooser. Otherwise a
        // fixed 8-bit RGBA config with no depth or stencil is requested. GLSurfaceView requires
        // the config chooser to be set before setRenderer.
        if (renderer.isPaused())
        {
            setEGLContextClientVersion(2);
            setEGLConfigChooser(new EglConfigChooser());
        }
        else
        {
            setEGLConfigChooser(
                    8,8,8,8,
                    0,
                    0
            );
        }

        // A translucent surface format keeps the alpha channel requested above.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.renderer = renderer;
        setRenderer(this.renderer);
        gestureDetector = new GestureDetector(new GestureListener());

        touchListener = new View.OnTouchListener()
        {
            @Override
            public
            boolean onTouch( View view, MotionEvent event )
            {
                // When the detector handles the event, for example a scroll step, the finger-lift
                // logic below is skipped.
                if(gestureDetector.onTouchEvent(event))
                {
                    return true;
                }

                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Example: in PAGE_1 with tilt 60, lifting starts a reverse spin and moves to
                    // PAGE_3. A tilt of exactly 50 changes nothing.
                    if((state == State.PAGE_1 || state == State.PAGE_3) && cardController.getTilt() > 50f)
                    {
                        showPage3();
                    }
                    else if(state == State.BETWEEN_PAGE_2_3 && cardController.getRotation() == 0)
                    {
                        setState(State.PAGE_3);
                    }
                    else if(state == State.PAGE_4 && cardController.getRotation() < 150f)
                    {
                        // The spin starts, but the state stays PAGE_4.
                        cardController.startSpin();
                    }
                    else if(state == State.PAGE_2_PAUSE || state == State.PAGE_4_PAUSE)
                    {
                        // Both pause states, including PAGE_4_PAUSE, return to PAGE_2.
                        setState(State.PAGE_2);
                    }
                }

                // Returning false passes the event on to the view's own touch handling.
                return false;
            }
        };
        // Setting a click listener makes the view clickable. When the detector declines
        // ACTION_DOWN, the view itself accepts it, so the rest of the gesture still arrives here.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public
            void onClick( View v )
            {

            }
        });
        setOnTouchListener(touchListener);
        // The controller is told it is attached only after the listeners are in place.
        cardController.onAttach();
    }

    // Tries depth sizes 0, 16 and 24 until a matching config is found.
    public static
    class EglConfigChooser
    implements GLSurfaceView.EGLConfigChooser
    {
        /**
         * Writes depth into format[1], the EGL_DEPTH_SIZE value. With a null config array,
         * eglChooseConfig reports only the number of matches, in config[0], and a failed query
         * throws.
         */
        public final
        int findConfigCount( EGL10 egl, EGLDisplay display, int[] format, int depth )
        {
            int[] config = new int[1];

            format[1] = depth;
            if (!egl.eglChooseConfig(display, format, null, 0, config))
            {
                throw new IllegalArgumentException("eglChooseConfig failed");
            }

            return config[0];
        }

        @Override
        public
        EGLConfig chooseConfig( EGL10 egl, EGLDisplay display )
        {
            int[] format = {
                    EGL10.EGL_DEPTH_SIZE, 0,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_RENDERABLE_TYPE,
                    EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };

            // format keeps the last depth tried, and the final query reuses it. Example: depth 0
            // matches none and 16 matches 3, so format[1] stays 16 and three configs are fetched.
            int configCount = findConfigCount(egl, display, format, 0);
            if (configCount <= 0)
            {
                configCount = findConfigCount(egl, display, format, 16);

                if (configCount <= 0)
                {
                    configCount = findConfigCount(egl, display, format, 24);
                }
            }

            EGLConfig[] configs = new EGLConfig[configCount];

            if (!egl.eglChooseConfig(display, format, configs, configs.length, null))
            {
                throw new IllegalArgumentException("data eglChooseConfig failed");
            }

            // EGL's own sort order decides which matching config comes first.
            return configs[0];
        }
    }

    public
    void resetRenderer()
    {
        renderer.setReady();
    }

    public final
    void setState(State stateToSet)
    {
        state = stateToSet;
    }

    public
    void handleGesture(CardRequest request)
    {
        // The request becomes the renderer's listener.
        renderer.setListener(request);
    }

    public
    void showPage2()
    {
        // Page 2 is reached by a forward spin; showPage3 uses a reverse spin instead.
        cardController.startSpin();
        setState(State.PAGE_2);
    }

    public final
    void showPage3()
    {
        cardController.startReverseSpin();
        setState(State.PAGE_3);
    }

    @Override
    public
    void surfaceDestroyed( SurfaceHolder holder )
    {
        super.surfaceDestroyed(holder);
        // The controller is notified after GLSurfaceView has done its own surface teardown.
        cardController.onSurfaceDestroyed();
    }

    public
    class GestureListener
    extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public
        boolean onScroll(MotionEvent event1, MotionEvent event2, float xDistance, float yDistance)
        {
            // The scroll distance is halved. For example, an xDistance of 40 adds 20 to tilt,
            // rotation or dial.
            final float modifier = 0.5f;
            final float SLOW_PAUSE = 90f;
            // event1 is the initial down event, so a positive difference means the finger moved
            // left. A scroll with no horizontal movement changes no page.
            if(event1.getX() - event2.getX() > 0)
            {
                if(state == State.PAGE_3)
                {
                    setState(State.BETWEEN_PAGE_2_3);
                }
                else if(state == State.PAGE_2 || state == State.PAGE_4_PAUSE)
                {
                    setState(State.PAGE_4);
                }
            }
            else if(event2.getX() - event1.getX() > 0)
            {
                if(state == State.PAGE_3)
                {
                    setState(State.PAGE_1);
                }
                else if(state == State.PAGE_2 || state == State.PAGE_2_PAUSE)
                {
                    setState(State.BETWEEN_PAGE_2_3);
                }
            }

            // The state reached by the transition above decides the effect of this same scroll
            // step.
            if(state == State.PAGE_1)
            {
                renderer.addTilt(xDistance * modifier);
            }
            else if(state == State.BETWEEN_PAGE_2_3)
            {
                renderer.addRotation(xDistance * modifier);
                // Once rotation reaches 90, a spin starts and the state becomes PAGE_2_PAUSE. A
                // later finger lift can then move it to PAGE_2.
                if(cardController.getRotation() >= SLOW_PAUSE)
                {
                    cardController.startSpin();
                    setState(State.PAGE_2_PAUSE);
                }
            }
            else if(state == State.PAGE_4)
            {
                renderer.rotateDial(xDistance * modifier);
                // In PAGE_4 the check runs the other way: a rotation of 90 or less starts the spin
                // and enters PAGE_4_PAUSE.
                if(cardController.getRotation() <= SLOW_PAUSE)
                {
                    cardController.startSpin();
                    setState(State.PAGE_4_PAUSE);
                }
            }

            // Every scroll is reported as handled, which makes the touch listener return true for
            // it.
            return true;
        }

        @Override
        public
        boolean onSingleTapConfirmed( MotionEvent event )
        {
            // Taps in either pause state change nothing.
            if(state == State.PAGE_3 || state == State.BETWEEN_PAGE_2_3 || state == State.PAGE_4)
            {
                showPage2();
            }
            else if(state == State.PAGE_1 || state == State.PAGE_2)
            {
                showPage3();
            }

            return super.onSingleTapConfirmed(event);
        }
    }
}
