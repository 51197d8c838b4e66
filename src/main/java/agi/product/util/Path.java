package agi.product.util;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extends the default {@link android.graphics.Path} and adds serializable capabilities.
 */

public class Path extends android.graphics.Path implements Serializable {

  /**
   * Contains a container of all the path operations contained within the path.
   */

  public List<PathOperation> operations = new ArrayList<>();

  /**
   * Creates a new path without any operations.
   */

  public Path() {
  }

  /**
   * Creates a copy of the given path without any recorded operations.
   */

  public Path(android.graphics.Path path) {
    // The geometry is copied but operations starts empty, so serializing this copy records none of
    // the copied segments.
    super(path);
  }

  /**
   * Creates a new path from the given path and the path operations.
   */

  public Path(android.graphics.Path path, List<PathOperation> operations) {
    // The list is stored as given, so later moveTo, lineTo and close calls append to the caller's
    // list as well.
    super(path);
    // The list is not checked against the geometry of the given path.
    this.operations = operations;
  }

  /**
   * Only the recorded operations are serialized; the drawn geometry is rebuilt here by replaying
   * them.
   */
  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    // Field initializers do not run during deserialization, so without this list the replayed
    // moveTo, lineTo and close would each add to a null field.
    operations = new ArrayList<>();
    // This local list shadows the field; replaying through the overridden methods appends each
    // operation back into the field.
    List<PathOperation> operations = (List<PathOperation>) stream.readObject();
    for (PathOperation operation : operations) {
      applyOperation(operation);
    }
  }

  /**
   * Must stay in step with readObject, which expects a single list object.
   */
  private void writeObject(ObjectOutputStream stream) throws IOException {
    stream.writeObject(operations);
  }

  /**
   * Applies a previously decoded path operation to the path.
   */

  public final void applyOperation(PathOperation operation) {
    // Only M, L and Z are recognized, and any other verb is ignored. M and L need at least two
    // arguments, x then y.
    if ("M".equals(operation.operation)) {
      moveTo(operation.arguments.get(0), operation.arguments.get(1));
    }
    else if ("L".equals(operation.operation)) {
      lineTo(operation.arguments.get(0), operation.arguments.get(1));
    }
    else if ("Z".equals(operation.operation)) {
      close();
    }
  }

  @Override
  public void reset() {
    super.reset();
    operations.clear();
  }

  @Override
  public void rewind() {
    super.rewind();
    operations.clear();
  }

  /**
   * Every geometry method that cannot be expressed as M, L or Z throws, so no segment is drawn
   * without a matching recorded operation.
   */
  @Override
  public void addArc(RectF oval, float startAngle, float sweepAngle) {
    unsupported("addArc(RectF oval, float startAngle, float sweepAngle)");
  }

  @Override
  public void addCircle(float x, float y, float radius, Direction dir) {
    unsupported("addCircle(float x, float y, float radius, Path.Direction dir)");
  }

  @Override
  public void addOval(RectF oval, Direction dir) {
    unsupported("addOval(RectF oval, Path.Direction dir)");
  }

  @Override
  public void addPath(android.graphics.Path src, float dx, float dy) {
    unsupported("addPath(Path src, float dx, float dy)");
  }

  @Override
  public void addRect(float left, float top, float right, float bottom, Direction dir) {
    unsupported("addRect(float left, float top, float right, float bottom, Path.Direction dir)");
  }

  @Override
  public void addRoundRect(RectF rect, float[] radii, Direction dir) {
    unsupported("addRoundRect(RectF rect, float[] radii, Path.Direction dir)");
  }

  @Override
  public void arcTo(RectF oval, float startAngle, float sweepAngle) {
    unsupported("arcTo(RectF oval, float startAngle, float sweepAngle)");
  }

  /**
   * Signals that the method is not supported and throws an <CODE>UnsupportedOperationException</CODE>.
   *
   * @param name The name of the method being invoked.
   */

  public final void unsupported(String name) {
    // This is an unchecked exception, so code that treats this object as a plain
    // android.graphics.Path fails at run time, not at compile time.
    throw new UnsupportedOperationException("agi.product.util.Path does not implement " + name);
  }

  @Override
  public void close() {
    // The native path is updated first, then the operation is recorded, so both stay in the same
    // order.
    super.close();
    operations.add(PathOperation.close());
  }

  @Override
  public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
    unsupported("cubicTo(float x1, float y1, float x2, float y2, float x3, float y3)");
  }

  /**
   * Returns the operations associated with the path.
   *
   * @return The operations that define the path.
   */

  public List<PathOperation> getPathOperations() {
    // This returns the live list, so changes made by the caller alter what is serialized.
    return operations;
  }

  @Override
  public void lineTo(float x, float y) {
    super.lineTo(x, y);
    operations.add(PathOperation.lineTo(x, y));
  }

  @Override
  public void moveTo(float x, float y) {
    super.moveTo(x, y);
    operations.add(PathOperation.moveTo(x, y));
  }

  @Override
  public void offset(float dx, float dy, android.graphics.Path dst) {
    unsupported("offset(float dx, float dy, Path dst)");
  }

  @Override
  public void quadTo(float x1, float y1, float x2, float y2) {
    unsupported("quadTo(float x1, float y1, float x2, float y2)");
  }

  @Override
  public void rCubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
    unsupported("rCubicTo(float x1, float y1, float x2, float y2, float x3, float y3)");
  }

  @Override
  public void rLineTo(float dx, float dy) {
    unsupported("rLineTo(float dx, float dy)");
  }

  @Override
  public void rMoveTo(float dx, float dy) {
    unsupported("rMoveTo(float dx, float dy)");
  }

  @Override
  public void rQuadTo(float dx1, float dy1, float dx2, float dy2) {
    unsupported("rQuadTo(float dx1, float dy1, float dx2, float dy2)");
  }

  @Override
  public void set(android.graphics.Path src) {
    unsupported("set(Path src)");
  }

  @Override
  public void setLastPoint(float dx, float dy) {
    unsupported("setLastPoint(float dx, float dy)");
  }

  @Override
  public void transform(Matrix matrix) {
    // This changes the geometry only; the recorded operations are left as they were.
    super.transform(matrix);
  }

  @Override
  public void addPath(android.graphics.Path src) {
    unsupported("addPath(Path src)");
  }

  @Override
  public void addRect(RectF rect, Direction dir) {
    unsupported("addRect(RectF rect, Path.Direction dir)");
  }

  @Override
  public void addRoundRect(RectF rect, float rx, float ry, Direction dir) {
    unsupported("addRoundRect(RectF rect, float rx, float ry, Path.Direction dir)");
  }

  @Override
  public void arcTo(RectF oval, float startAngle, float sweepAngle, boolean forceMoveTo) {
    unsupported("arcTo(RectF oval, float startAngle, float sweepAngle, boolean forceMoveTo)");
  }

  @Override
  public void offset(float dx, float dy) {
    unsupported("offset(float dx, float dy)");
  }

  @Override
  public void addPath(android.graphics.Path src, Matrix matrix) {
    unsupported("addPath(Path src, Matrix matrix)");
  }

  /**
   * Transforms the path with the matrix and scales the path operations by the given factor.
   *
   * @param scale The relative zoom level at which to scale the operations.
   */

  public void transform(Matrix matrix, float scale) {
    // Only the factor is applied to the recorded coordinates, while the matrix applies to the
    // geometry. With a matrix scaling by 2 and a scale of 2, "L 3 4" becomes "L 6 8". Any
    // translation or rotation in the matrix is not reflected in the operations.
    transform(matrix);
    for (PathOperation operation : operations) {
      operation.transform(scale);
    }
  }

  /**
   * Describes the path commands and parameters, using the SVG command letters.
   */

  public static class PathOperation implements Serializable {

    /**
     * Denotes a line-to, move-to or close operation.
     */

    public String operation;

    /**
     * Dictates the coordinates associated with the operation.
     */

    public List<Float> arguments;

    /**
     * Constructs a <CODE>PathOperation</CODE> without any arguments.
     */

    public PathOperation(String operation) {
      // A mutable empty list, so a close operation has no coordinates to scale.
      this(operation, new ArrayList<Float>());
    }

    /**
     * Constructs a <CODE>PathOperation</CODE> with the given type and arguments.
     *
     * @param operation The operation type (line-to, move-to or close).
     * @param arguments The arguments used to draw with the operation.
     */

    public PathOperation(String operation, List<Float> arguments) {
      this.operation = operation;
      this.arguments = arguments;
    }

    /**
     * Creates a new <CODE>PathOperation</CODE> with the "Z" path operation.
     *
     * @return A path operation for path close.
     */

    public static PathOperation close() {
      return new PathOperation("Z");
    }

    /**
     * Creates a new <CODE>PathOperation</CODE> with the "L" path operation.
     *
     * @param x The x position for the line-to point.
     * @param y The y position for the line-to point.
     * @return A new <CODE>PathOperation</CODE> with the "L" verb and given arguments.
     */

    public static PathOperation lineTo(float x, float y) {
      // Arrays.asList gives a fixed-size list. set works, so transform(float) succeeds, but add or
      // remove would throw.
      return new PathOperation("L", Arrays.asList(x, y));
    }

    /**
     * Create a new <CODE>PathOperation</CODE> with the "M" path operation.
     *
     * @param x The x position for the move-to point.
     * @param y The y position for the move-to point.
     * @return A new <CODE>PathOperation</CODE> with the "M" verb and given arguments.
     */

    public static PathOperation moveTo(float x, float y) {
      return new PathOperation("M", Arrays.asList(x, y));
    }

    /**
     * The read order must match writeObject: the verb as UTF, then the argument list.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      operation = stream.readUTF();
      arguments = (List<Float>) stream.readObject();
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
      // writeUTF throws NullPointerException on a null verb.
      stream.writeUTF(operation);
      stream.writeObject(arguments);
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(operation);
      // arguments can be null when the two-argument constructor receives null.
      if (arguments != null) {
        for (float argument : arguments) {
          builder.append(" ").append(argument);
        }
      }
      return builder.toString();
    }

    /**
     * Transforms all of the path operations represented by this object by the given scale factor.
     *
     * @param scale The relative zoom level at which to scale the operations.
     */

    public void transform(float scale) {
      // Values are scaled in place. A scale of 2 turns "M 1.5 2.0" into "M 3.0 4.0".
      for (int i = 0; i < arguments.size(); ++i) {
        arguments.set(i, arguments.get(i) * scale);
      }
    }

  }

}
