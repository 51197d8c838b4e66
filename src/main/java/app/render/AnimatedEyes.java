/*
 * Draws an animated face over the dial's front: a head, two eyes, two pupils, two bubbles and two
 * shines, each a textured quad placed from the layout model's rectangles. loadSprites gives
 * bitmaps to the head and the left-side quads, then precomputes 100 frames of random head shake
 * and pupil wander. drawFrame reads the model's animation value on every call, steps through those
 * frames on every second call, and draws all quads under one head translation, copying each left
 * texture onto its right twin. Attaching starts the animation and the sound; detaching stops them
 * and any vibration.
 */
package app.render;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Vibrator;

import app.design.FaceLayout;

import java.util.Map;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class AnimatedEyes extends DialGeometry {

    /**
     * Number of precomputed animation frames. generateJitter fills them in pairs (i and i + 1), so
     * the value must stay even or the last pair would write past the end of the arrays.
     */
    private static final int JITTER_SIZE = 100;
    /**
     * Divisor that turns the model's pupil bounds radius into the quads' normalized units; a
     * radius of 300 becomes 0.2.
     */
    private static final float PUPIL_RADIUS_SCALE = 1500f;

    // Animated components
    public final TexturedMesh head;
    public final TexturedMesh leftEye;
    public final TexturedMesh rightEye;
    public final TexturedMesh leftPupil;
    public final TexturedMesh rightPupil;
    public final TexturedMesh leftBubble;
    public final TexturedMesh rightBubble;
    public final TexturedMesh leftShine;
    public final TexturedMesh rightShine;

    public final FaceLayout model;
    public int height;

    // Animation state
    public boolean oddFrame;
    /**
     * Last animation state seen by drawFrame, compared on each call to detect a start or a stop.
     */
    public boolean animating;
    /**
     * Stays null unless the app holds the VIBRATE permission, and every use below checks for null.
     */
    public Vibrator vibrator;
    /**
     * Head offsets per frame, filled by generateJitter and null until a successful loadSprites, so
     * frames can only be stepped after loading succeeds.
     */
    public float[] jitterX;
    public float[] jitterY;
    /**
     * Pupil translations per frame, written straight into each pupil quad's translateX and
     * translateY by drawFrame.
     */
    public float[] leftPupilX;
    public float[] leftPupilY;
    public float[] rightPupilX;
    public float[] rightPupilY;

    /**
     * Current head translation applied to every sprite; zero while the face is not animating.
     */
    public float offsetX;
    public float offsetY;

    /**
     * Current slot in the jitter arrays, kept between 0 and JITTER_SIZE - 1 by the wraparound in
     * drawFrame.
     */
    public int frameIndex;

    public AnimatedEyes(int width, int height, FaceLayout model, Context context, int radius, int spacing,
                        int innerMargin, int padding, int outerHeight, int outerMargin) {
        super(width, height, radius, spacing, innerMargin, padding, outerHeight, outerMargin);

        // The height kept here is the spacing minus the padding and the outer margin, e.g. 400 -
        // 20 - 30 = 350; the superclass receives the raw height argument.
        this.height = spacing - padding - outerMargin;
        this.model = model;

        // Attempt to get the vibrator to provide feedback to the user.
        PackageManager pm = context.getPackageManager();
        // Without the VIBRATE permission the vibrator stays null, and all vibration calls are
        // skipped.
        if (pm.checkPermission(Manifest.permission.VIBRATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        // Head
        this.head = this.toQuad(this.toNormalizedRect(this.model.getHeadRect()));

        // Eyes.
        this.leftEye = this.toQuad(this.toNormalizedRect(this.model.getLeftEyeRect()));
        // Only the left eye, pupil, bubble and shine get bitmaps in loadSprites; the right ones
        // take the left textureId at draw time.
        this.rightEye = this.toQuad(this.toNormalizedRect(this.model.getRightEyeRect()));

        // Pupils.
        this.leftPupil = this.toQuad(this.toNormalizedRect(this.model.getLeftPupilRect()));
        this.rightPupil = this.toQuad(this.toNormalizedRect(this.model.getRightPupilRect()));

        // Click Eye Bubbles.
        this.leftBubble = this.toQuad(this.toNormalizedRect(this.model.getLeftBubbleRect()));
        this.rightBubble = this.toQuad(this.toNormalizedRect(this.model.getRightBubbleRect()));

        // Click Eye Light Reflection.
        this.leftShine = this.toQuad(this.toNormalizedRect(this.model.getLeftShineRect()));
        this.rightShine = this.toQuad(this.toNormalizedRect(this.model.getRightShineRect()));
    }

    /**
     * Called once per rendered frame from drawFoc. It reads the state from the model rather than
     * from the animating field, so a change made elsewhere shows up on the next frame.
     */
    public final void drawFrame(GL10 gl) {
        // When the animation state changes, reset the offsets on stop
        // or start the vibrator on start.
        boolean isAnimating = this.model.getAnimation().getCurrentValue() == 1;
        // Acting only on a change means the 10000 ms vibration starts once per start, not on every
        // frame, and the reset runs once per stop.
        if (isAnimating != this.animating) {
            this.animating = isAnimating;
            if (!this.animating) {
                this.resetOffsets();
            } else if (this.vibrator != null) {
                this.vibrator.vibrate(10000);
            }
        }

        // Update the state of the sprite offsets every other frame.
        if (this.animating && this.oddFrame) {
            // Advance with wraparound, so index 99 goes to 0 and the 100 frames loop. Because this
            // runs only when oddFrame is true, each jitter frame stays on screen for two draws.
            this.frameIndex = this.frameIndex + 1 == this.jitterX.length ? 0 : this.frameIndex + 1;
            this.offsetX = this.jitterX[this.frameIndex];
            this.offsetY = this.jitterY[this.frameIndex];
            // The pupil values go into the quads' own translation fields, so they add to the head
            // offset applied through glTranslatef.
            this.leftPupil.translateX = this.leftPupilX[this.frameIndex];
            this.leftPupil.translateY = this.leftPupilY[this.frameIndex];
            this.rightPupil.translateX = this.rightPupilX[this.frameIndex];
            this.rightPupil.translateY = this.rightPupilY[this.frameIndex];
        }
        // Toggles on every call, animating or not, so the frame stepping keeps alternating
        // whenever the animation starts.
        this.oddFrame = !this.oddFrame;

        // Translate all sprites by the current head offset.
        gl.glPushMatrix();
        // The head offset is set once on the matrix stack and moves every quad drawn before the
        // matching pop at the end.
        gl.glTranslatef(this.offsetX, this.offsetY, 0);

        this.head.draw(gl);
        this.leftEye.draw(gl);
        // The right eye reuses the left eye's GL texture, reassigned on every call so it follows
        // whatever texture the left quad holds.
        this.rightEye.textureId = this.leftEye.textureId;
        this.rightEye.draw(gl);


        // Isolate translation transform for the pupils
        gl.glPushMatrix();
        this.leftPupil.draw(gl);
        gl.glPopMatrix();

        // Share the left pupil's texture with the right.
        gl.glPushMatrix();
        this.rightPupil.textureId = this.leftPupil.textureId;
        this.rightPupil.draw(gl);
        gl.glPopMatrix();

        // Bubbles.
        this.leftBubble.draw(gl);
        this.rightBubble.textureId = this.leftBubble.textureId;
        this.rightBubble.draw(gl);

        // Shine Reflections.
        this.leftShine.draw(gl);
        this.rightShine.textureId = this.leftShine.textureId;
        this.rightShine.draw(gl);
        // Pops the head translation pushed before drawing, which leaves the matrix as the caller
        // set it.
        gl.glPopMatrix();

    }

    /**
     * Puts the head and pupils back at rest and stops any vibration; drawFrame calls it when the
     * animation stops.
     */
    public final void resetOffsets() {
        this.offsetX = this.offsetY = 0;
        this.leftPupil.translateX = this.leftPupil.translateY = 0;
        this.rightPupil.translateX = this.rightPupil.translateY = 0;

        // If the frame index is odd, step back to the even index so the
        // mirrored pairs stay aligned.
        if (this.frameIndex % 2 != 0) {
            --this.frameIndex;
        }

        // Stop the vibrator entirely.
        if (this.vibrator != null) {
            this.vibrator.cancel();
        }
    }

    /**
     * Rebuilds all six jitter arrays with new random values on each call. frameIndex is kept, and
     * it stays valid because the length is always JITTER_SIZE.
     */
    public final void generateJitter() {
        jitterX = new float[JITTER_SIZE];
        jitterY = new float[JITTER_SIZE];
        leftPupilX = new float[JITTER_SIZE];
        leftPupilY = new float[JITTER_SIZE];
        rightPupilX = new float[JITTER_SIZE];
        rightPupilY = new float[JITTER_SIZE];

        // Result unused.
        ((QuadMesh) this.head).vertexX(0);
        // The Y of the head quad's first vertex anchors the vertical jitter range.
        float heady = ((QuadMesh) this.head).vertexY(0);

        // Draw random jiggle points within the aquarium boundry.
        Random rand = new Random();
        RectF aquarium = this.toNormalizedRect(this.model.getHeadBoundsRect());
        float halfWidth = aquarium.width() / 2f;
        float halfHeight = aquarium.height() / 2f;
        // The X range is the bounds' width shifted left by half of it; e.g. left 0.2 and right 0.6
        // give halfWidth 0.2 and a range of 0 to 0.4.
        float minX = aquarium.left - halfWidth;
        float maxX = aquarium.right - halfWidth;
        // The Y range is measured from the head's first vertex. For example, heady 0.9, top 0.3
        // and bottom 0.7 give halfHeight 0.2, minY 0.0 and maxY 0.4.
        float minY = (heady - aquarium.bottom) - halfHeight;
        float maxY = (heady - aquarium.top) - halfHeight;

        // Results unused.
        QuadMesh sprite = this.getSprites()[0];
        sprite.vertexX(3);
        sprite.vertexX(1);
        sprite.vertexY(3);
        sprite.vertexY(1);

        // Dynamically compute position based on artwork size.
        PointF lpupil = this.toNormalized(this.model.getLeftPupilBoundsPoint());
        RectF lpupilRect = this.toNormalizedRect(this.model.getLeftPupilRect());
        // Centre of the pupil's wander: the first vertex's X minus the bounds point, plus half the
        // pupil width. Y takes the vertex minus the point, with no half-height term.
        float lpunitX = (((QuadMesh) this.leftPupil).vertexX(0) - lpupil.x) + (lpupilRect.width() / 2f);
        float lpunitY = ((QuadMesh) this.leftPupil).vertexY(0) - lpupil.y;
        float lpradius = this.model.getLeftPupilBoundsRadius() / PUPIL_RADIUS_SCALE;
        PointF rpupil = this.toNormalized(this.model.getRightPupilBoundsPoint());
        RectF rpupilRect = this.toNormalizedRect(this.model.getRightPupilRect());
        float rpunitX = (((QuadMesh) this.rightPupil).vertexX(0) - rpupil.x) + (rpupilRect.width() / 2f);
        float rpunitY = ((QuadMesh) this.rightPupil).vertexY(0) - rpupil.y;
        float rpradius = this.model.getRightPupilBoundsRadius() / PUPIL_RADIUS_SCALE;

        for(int i = 0; i < JITTER_SIZE; i+=2) {
            // Copy head translations to opposite index for symmetry.
            float x = minX == maxX ? 0 : this.randomBetween(rand, minX, maxX);
            jitterX[i] = x;
            jitterX[i + 1] = -x;

            float y = minY == maxY ? 0 : this.randomBetween(rand, minY, maxY);
            jitterY[i] = y;
            jitterY[i + 1] = -y;

            // Left pupil translations.
            float theta = this.randomBetween(rand, 0, 2 * (float)Math.PI);
            float lp = this.randomBetween(rand, 0, lpradius);
            leftPupilX[i] = lpunitX + lp * (float)(Math.cos(theta));
            leftPupilY[i] = lpunitY + lp * (float)(Math.sin(theta));

            // Mirror through the center for symmetry.
            leftPupilX[i+1] = lpunitX - lp * (float)(Math.cos(theta));
            leftPupilY[i+1] = lpunitY - lp * (float)(Math.sin(theta));

            // Right pupil translations.
            theta = this.randomBetween(rand, 0, 2 * (float)Math.PI);
            float rp = this.randomBetween(rand, 0, rpradius);
            rightPupilX[i] = rpunitX + rp * (float)(Math.cos(theta));
            rightPupilY[i] = rpunitY + rp * (float)(Math.sin(theta));

            // Mirror through the center for symmetry.
            rightPupilX[i+1] = rpunitX - rp * (float)(Math.cos(theta));
            rightPupilY[i+1] = rpunitY - rp * (float)(Math.sin(theta));
        }

    }

    /**
     * Since nextFloat lies in [0, 1), the result runs from a up to but not including b when a < b;
     * e.g. a = -0.1, b = 0.3 and nextFloat 0.5 give 0.1.
     */
    public final float randomBetween(Random rand, float a, float b) {
        return a + (rand.nextFloat() * (b - a));
    }

    @Override
    public void drawFoc(GL10 gl) {
        // The dial's front is drawn first, so the face quads render on top of it.
        super.drawFoc(gl);
        drawFrame(gl);
    }

    @Override
    public void loadSprites(final Map<String, Bitmap> map, final RotaryDial.DialListener listener) {
        // Bitmaps are assigned only after the superclass reports its own loading done, and each is
        // removed from the shared map as it is taken.
        super.loadSprites(map, new RotaryDial.DialListener() {
            @Override
            public void onResult(boolean success) {
                if(success) {
                    head.setBitmap(map.remove("head"));
                    leftEye.setBitmap(map.remove("eye"));
                    leftPupil.setBitmap(map.remove("pupil"));
                    leftBubble.setBitmap(map.remove("bubble"));
                    leftShine.setBitmap(map.remove("shine"));
                    // The jitter arrays are built only on success. The caller's listener is told
                    // the result either way, so a failed load leaves the arrays null.
                    AnimatedEyes.this.generateJitter();
                }
                listener.onResult(success);
            }
        });
    }

    @Override
    public void onAttach() {
        // drawFrame watches this animation's current value and steps frames only while it equals
        // 1.
        this.model.getAnimation().start();
        // The sound player may be absent, so play and stop are skipped when it is null.
        if (this.getCallback() != null)
            this.getCallback().play();
    }

    @Override
    public void onDetach() {
        this.model.getAnimation().stop();
        if (this.getCallback() != null)
            this.getCallback().stop();

        // Cancelling here does not depend on a later drawFrame call noticing that the animation
        // stopped.
        if (this.vibrator != null) {
            this.vibrator.cancel();
        }

    }
}
