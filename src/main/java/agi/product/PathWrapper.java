/*
 * Bundles a Path with its stroke color and width for drawing, and serializes the three by hand.
 * Path itself is written as an object, so it must be serializable.
 */
package agi.product;

import agi.product.util.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * The PathWrapper class is a simple container class for
 * the information necesary for the software to render 
 * a path object.
 */
public class PathWrapper implements Serializable {
    
    public PathWrapper(Path path, int color, float width) {
        this.path = path;
        this.color = color;
        this.width = width;
    }
    
    /**
     * Reads path, color, then width, the same order writeObject writes them; changing either order
     * breaks previously saved data.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        path = (Path)ois.readObject();
        color = ois.readInt();
        width = ois.readFloat();
    }
    
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeObject(path);
        oos.writeInt(color); 
        oos.writeFloat(width);
    }
    
    public List<Path.PathOperation> getPathOperations() {
        return path.getPathOperations();
    }

    public Path path;
    public int color;
    public float width;
}
