/*
 * A QuadMesh that draws glitter by combining a base texture, a highlight texture sampled through
 * randomly shifted coordinates, and the quad's own texture in fixed-function OpenGL ES. init reads
 * GL_MAX_TEXTURE_UNITS to choose a path. With three or more units, one pass uses base, modulated
 * highlight and added own texture. With exactly two, draw makes two passes: base times highlight
 * first, then a blended pass that adds the own texture through QuadMesh. With fewer, isHidden
 * stays true and every call takes the plain QuadMesh path.
 */
package app.render;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class GlitterQuad extends QuadMesh
{
  public static final Random RANDOM = new Random();

  public Bitmap baseBitmap;
  public Bitmap highlightBitmap;
  public int baseTexture;
  public int highlightTexture;
  public boolean multiTexture;
  public boolean blending;
  public final FloatBuffer vertexBuffer;
  public boolean blendSupported;

  public GlitterQuad(float width, float height, Bitmap layer1, Bitmap layer2)
  {
    super(width, height);
    baseBitmap = layer1;
    highlightBitmap = layer2;
    // 48 bytes hold 12 floats; reset writes the 8 shifted coordinates at the start and rewinds the
    // buffer.
    vertexBuffer = ByteBuffer.allocateDirect(4 * 4 * 3).
      order(ByteOrder.nativeOrder()).
      asFloatBuffer();
    reset();
  }

  @Override public void draw(GL10 gl)
  {
    super.draw(gl);
    // The second pass sets blending, so isHidden becomes true and enableTexture switches to
    // additive blending over the first pass.
    if (multiTexture) {
      blending = true;
      super.draw(gl);
      blending = false;
    }
  }

  @Override public void init(GL10 gl)
  {
    final int[] intBuffer = new int[1];
    gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_UNITS, intBuffer, 0);
    // blendSupported and multiTexture are never both true. Three or more units give the single
    // pass, exactly two give the two-pass path, and fewer make isHidden true.
    blendSupported = intBuffer[0] >= 3;
    multiTexture = intBuffer[0] == 2;
    if (multiTexture) {
      // Blending is enabled once here; each pass then picks its blend function in enableTexture.
      gl.glEnable(GL10.GL_BLEND);
    }
  }

  @Override public void uploadTexture(GL10 gl)
  {
    super.uploadTexture(gl);
    if (isHidden()) {
      return;
    }
    // A nonzero id means the texture is already uploaded. After upload, each source bitmap is
    // recycled and cleared to release its memory.
    if (baseTexture == 0) {
      baseTexture = loadTexture(gl, baseBitmap);
      if ((baseBitmap != null) && !baseBitmap.isRecycled()) {
        baseBitmap.recycle();
      }
      baseBitmap = null;
    }
    if (highlightTexture == 0) {
      highlightTexture = loadTexture(gl, highlightBitmap);
      highlightBitmap.recycle();
      highlightBitmap = null;
    }
  }

  @Override public void enableTexture(GL10 gl)
  {
    if (isHidden()) {
      super.enableTexture(gl);
      if (blending) {
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
      }

      return;
    }

    // base
    gl.glActiveTexture(GL10.GL_TEXTURE0);
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, baseTexture);
    // REPLACE makes unit 0 output the base texel alone.
    gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
    gl.glClientActiveTexture(GL10.GL_TEXTURE0);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);

    // highlight
    gl.glActiveTexture(GL10.GL_TEXTURE1);
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, highlightTexture);
    // MODULATE multiplies the highlight texel by unit 0's result.
    gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
    gl.glClientActiveTexture(GL10.GL_TEXTURE1);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    // The highlight reads the shifted coordinates in vertexBuffer, not texCoords, so it sits
    // slightly offset from the base.
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);

    if (multiTexture) {
      // In the two-unit case this first pass overwrites the framebuffer (ONE, ZERO); the additive
      // pass follows in draw.
      gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
    } else {
      // the quad's own texture
      gl.glActiveTexture(GL10.GL_TEXTURE2);
      gl.glEnable(GL10.GL_TEXTURE_2D);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
      // ADD sums the quad's own texture onto base times highlight.
      gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
      gl.glClientActiveTexture(GL10.GL_TEXTURE2);
      gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
    }
  }

  @Override public void disableTexture(GL10 gl)
  {
    super.disableTexture(gl);
    if (isHidden()) {
      return;
    }
    // Unit 1, and unit 2 in the three-unit case, are unbound and disabled. Unit 0 is left active
    // for both server and client state, so later draws start from it.
    gl.glActiveTexture(GL10.GL_TEXTURE1);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
    gl.glDisable(GL10.GL_TEXTURE_2D);
    gl.glClientActiveTexture(GL10.GL_TEXTURE1);
    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    if (!multiTexture) {
      gl.glActiveTexture(GL10.GL_TEXTURE2);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
      gl.glDisable(GL10.GL_TEXTURE_2D);
      gl.glClientActiveTexture(GL10.GL_TEXTURE2);
      gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }
    gl.glActiveTexture(GL10.GL_TEXTURE0);
    gl.glClientActiveTexture(GL10.GL_TEXTURE0);
  }

  /**
   * Regenerates the coordinates of the buffer associated with the
   * highlight texture, shifting them by a random offset.
   */
  @Override public void reset()
  {
    // rand lies in -10..9, so dx ranges from -0.023 to 0.0207; for example, rand 5 gives dx 0.0115
    // and dy 0.0085 on every pair. position(0) rewinds the buffer so GL reads from the first
    // coordinate.
    final int rand = RANDOM.nextInt(20) - 10;
    final float dx = .0023f * rand;
    final float dy = .0017f * rand;

    // 4 shifted coordinate pairs
    float[] vertices = {
      texCoords.get(0) + dx, texCoords.get(1) + dy,
      texCoords.get(2) + dx, texCoords.get(3) + dy,
      texCoords.get(4) + dx, texCoords.get(5) + dy,
      texCoords.get(6) + dx, texCoords.get(7) + dy
    };

    ((Buffer) vertexBuffer.put(vertices)).position(0);
  }

  public final boolean isHidden()
  {
    // True means use the plain QuadMesh path: either fewer than two texture units exist, or the
    // second pass is running.
    return (!blendSupported && !multiTexture) || blending;
  }
}
