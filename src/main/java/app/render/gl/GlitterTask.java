/*
 * Builds the glitter mesh for the card face on a background thread from three bitmaps taken out of
 * the map passed to execute. For each cell of a grid over the face, the density bitmap decides by
 * a random draw whether a flake appears, the size bitmap scales its radius and the colour bitmap
 * gives its colour. addFlake writes each flake as three vertices into one direct float buffer, and
 * sample and brightness read the bitmaps by nearest pixel. onPostExecute then hands the mesh to
 * the layers on the main thread before telling the listener.
 */
package app.render.gl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import app.render.RotaryDial;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;
import java.util.Random;

/**
 * Scatters glitter flakes over the front of the card from its three glitter maps: the density map
 * says how likely a flake is at each spot, the size map how large it is, the colour map its colour.
 * Each flake is one triangle facing a little off the card's normal, so flakes catch the light at
 * different tilts. The mesh goes to the layers and then the listener hears the result.
 */
public class GlitterTask extends AsyncTask<Map<String, Bitmap>, Void, MeshBuffer> {
    /**
     * Flake cells across the card's width; a 2-unit wide card gives cells 1/64 unit wide.
     */
    public static final int CELLS_ACROSS = 128;
    /**
     * Largest flake radius, reached where the size map is white; dark spots still get a quarter of
     * it, 0.003.
     */
    public static final float MAX_FLAKE_RADIUS = 0.012f;
    /**
     * Flakes sit this far in front of the face they cover.
     */
    public static final float FLAKE_Z = 0.001f;

    public final CardLayers layers;
    public final RotaryDial.DialListener listener;
    public final float aspect;
    /**
     * Shared by the placement draws in doInBackground and the tilt and turn draws in addFlake.
     */
    public final Random random = new Random();

    public GlitterTask(CardLayers layers, RotaryDial.DialListener listener, float aspect) {
        this.layers = layers;
        this.listener = listener;
        this.aspect = aspect;
    }

    @SafeVarargs
    @Override
    public final MeshBuffer doInBackground(Map<String, Bitmap>... maps) {
        // remove takes the bitmaps out of the caller's map, so the map no longer offers them once
        // they are recycled below.
        Bitmap color = maps[0].remove("glitter-color");
        Bitmap size = maps[0].remove("glitter-size");
        Bitmap density = maps[0].remove("glitter-density");

        float cell = 2f / CELLS_ACROSS;
        // The face spans x from -1 to 1 and y from aspect down to about -aspect; aspect 1.5 gives
        // 192 rows, and y runs from 1.5 down to 1.5 - 192/64 = -1.5.
        int rows = (int) (CELLS_ACROSS * aspect);
        // Nine floats a vertex (position, normal, colour), three vertices a flake, at most one
        // flake a cell.
        FloatBuffer data = ByteBuffer.allocateDirect(CELLS_ACROSS * rows * 3 * 9 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        int vertices = 0;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < CELLS_ACROSS; column++) {
                // u and v run 0..1 from the top-left corner, as the face's texture does.
                float u = (column + 0.5f) / CELLS_ACROSS;
                float v = (row + 0.5f) / rows;
                // A flake appears with probability equal to the density: nextFloat is in [0, 1),
                // so black (0) never passes and white (1) always does.
                if (random.nextFloat() >= brightness(density, u, v)) {
                    continue;
                }
                float radius = MAX_FLAKE_RADIUS * Math.max(0.25f, brightness(size, u, v));
                int pixel = sample(color, u, v);
                // The flake's centre is jittered anywhere within its cell, while the maps are read
                // at the cell's centre; y falls as row grows because row 0 is the top.
                float x = -1f + (column + random.nextFloat()) * cell;
                float y = aspect - (row + random.nextFloat()) * cell;
                addFlake(data, x, y, radius, pixel);
                // This count, not the buffer's capacity, tells the mesh how much of the buffer
                // holds flakes.
                vertices += 3;
            }
        }
        // The bitmaps are freed once every cell has been read; nothing may use them after this
        // task runs.
        color.recycle();
        size.recycle();
        density.recycle();
        // Rewinds the buffer that addFlake advanced, so readers start at the first vertex.
        data.position(0);
        return new MeshBuffer(data, vertices);
    }

    /**
     * Writes 27 floats, and every corner gets the same tilted unit normal and the same colour, so
     * the flake shades flat; the pixel's alpha is ignored.
     */
    public final void addFlake(FloatBuffer data, float x, float y, float radius, int pixel) {
        // The normal leans up to about 27 degrees away from the card's.
        float nx = (random.nextFloat() - 0.5f);
        float ny = (random.nextFloat() - 0.5f);
        // Dividing (nx, ny, 1) by its length gives a unit normal whose z stays positive, so it
        // never leans past the card's plane.
        float length = (float) Math.sqrt(nx * nx + ny * ny + 1f);
        double angle = random.nextFloat() * 2 * Math.PI;
        // Corners at 120 degree steps counter-clockwise, so the triangle faces the viewer.
        for (int corner = 0; corner < 3; corner++) {
            double a = angle + corner * 2 * Math.PI / 3;
            data.put(x + radius * (float) Math.cos(a)).put(y + radius * (float) Math.sin(a)).put(FLAKE_Z);
            data.put(nx / length).put(ny / length).put(1f / length);
            data.put(Color.red(pixel) / 255f).put(Color.green(pixel) / 255f).put(Color.blue(pixel) / 255f);
        }
    }

    /**
     * Nearest-pixel lookup: u 0.5 on a 300-wide map gives x 150, and the min keeps u = 1 on the
     * last column.
     */
    public static int sample(Bitmap map, float u, float v) {
        int x = Math.min(map.getWidth() - 1, (int) (u * map.getWidth()));
        int y = Math.min(map.getHeight() - 1, (int) (v * map.getHeight()));
        return map.getPixel(x, y);
    }

    /**
     * 0 for black to 1 for white.
     */
    public static float brightness(Bitmap map, float u, float v) {
        // A plain mean of the three channels, alpha ignored: pure red (255, 0, 0) gives 1/3.
        int pixel = sample(map, u, v);
        return (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / (3f * 255f);
    }

    @Override
    public void onPostExecute(MeshBuffer mesh) {
        // This runs on the main thread after doInBackground, so the mesh is in place before the
        // listener hears true.
        layers.setMesh(mesh);
        listener.onResult(true);
    }
}
