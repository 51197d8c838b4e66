/*
 * Builds the card's drawable layers from named bitmaps and keeps them in a list that the getters
 * read by fixed index. loadSprites adds the foc layer, as foil or lit, then ioc-left, ioc-right
 * and boc. When all three glitter bitmaps exist it hands glitter generation to a GlitterTask. An
 * optional MeshBuffer is held separately.
 */
package app.render.gl;

import android.graphics.Bitmap;

import app.render.RotaryDial;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CardLayers extends RotaryDial {
    public final int height2;
    public final int width2;

    /**
     * loadSprites fixes the index order: 0 foc, 1 ioc-left, 2 ioc-right, 3 boc. Before it runs,
     * each getter throws IndexOutOfBoundsException.
     */
    public final List<LayerDrawable> layers = new ArrayList<>();
    public MeshBuffer mesh;

    public CardLayers(int width, int height) {
        super(width, height);
        this.width2 = width;
        this.height2 = height;
    }

    public LayerDrawable getBoc() {
        return this.layers.get(3);
    }

    public LayerDrawable getFoc() {
        return this.layers.get(0);
    }

    public LayerDrawable getIocLeft() {
        return this.layers.get(1);
    }

    public LayerDrawable getIocRight() {
        return this.layers.get(2);
    }

    public MeshBuffer getMesh() {
        return this.mesh;
    }

    public boolean hasMesh() {
        return this.mesh != null;
    }

    @Override
    public void loadSprites(Map<String, Bitmap> map, DialListener listener) {
        // Create a foil or regular layer drawable based on existence of required textures.
        if(map.get("texture") != null && map.get("shine") != null) {
            this.layers.add(new FoilLayer(
                    map.remove("foc"),
                    map.remove("texture"),
                    map.remove("shine"),
                    this.width2,
                    this.height2));
        } else {
            LitTexturedQuad foc = new LitTexturedQuad(
                    map.remove("foc"),
                    this.width2,
                    this.height2);
            this.layers.add(foc);
        }
        // The remaining layers are always added.
        this.layers.add(new TexturedQuad(
                map.remove("ioc-left"),
                this.width2,
                this.height2));

        this.layers.add(new TexturedQuad(
                map.remove("ioc-right"),
                this.width2,
                this.height2));

        this.layers.add(new TexturedQuad(
                map.remove("boc"),
                this.width2,
                this.height2));

        // Build the glitter asynchronously when all glitter textures are present.
        if (map.get("glitter-color") != null && map.get("glitter-size") != null && map.get("glitter-density") != null) {
            // The aspect ratio is height over width, e.g. 1000 / 800 = 1.25. The listener goes to
            // the task instead of being called here.
            new GlitterTask(this, listener, (float) this.height2 / (float) this.width2).execute(map);
        } else {
            listener.onResult(true);
        }
    }

    public void setMesh(MeshBuffer mesh) {
        this.mesh = mesh;
    }
}
