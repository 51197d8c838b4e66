/*
 * Describes one card page as CardBuilder fills it: the add and set calls place messages, photo
 * slots, a signature, a locomotion animation and a face at page rectangles. The getters expose
 * those placements and their instances for render.
 */
package app.render2;

import agi.app.product.RenderableCard;

import android.graphics.RectF;

import app.design.AnimatedImage;
import app.design.EditCallbacks;
import app.design.FaceLayout;
import app.design.ImageSource;
import app.design.PathContainer;
import app.design.TextElement;
import app.design.page.PageContext;

import java.util.List;

public interface CardLayout extends PageContext {

  void addLocomotion(RectF rect, String assetUrl, float dv, float duration);

  void addMessage(RectF extents, String family, String color, float size, String text, String prompt, String anchor);

  void addPhotoPickerRect(RectF rect);

  /**
   * CardBuilder passes a YaketyYak built from library images.
   */
  void addYaketyYak(RectF rect, FaceLayout yak);

  RectF getDefaultPageRect();

  List<ImageSource> getImagePickerInstances();

  List<RectF> getImagePickerRects();

  AnimatedImage getLocomotionInstance();

  RectF getLocomotionRect();

  List<TextElement> getMessageInstances();

  List<RectF> getMessageRects();

  PathContainer getSignatureInstance();

  RectF getSignatureRect();

  FaceLayout getYaketyYakInstance();

  RectF getYaketyYakRect();

  void render(EditCallbacks lifecycle, RectF targetArea, RenderableCard card);

  void setDefaultPageRect(RectF defaultPageRect);

  /**
   * CardBuilder passes an empty color when the library text has no stroke attribute.
   */
  void setSignatureRect(RectF rect, String color);
}
