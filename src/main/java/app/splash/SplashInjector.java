/*
 * Assigns given values to the splash activity's catalog loader and carousel preloader fields, one
 * static setter per field.
 */
package app.splash;

import com.callelin.splashscreen.SplashActivity;

import app.catalog.presenter.ContentSource;
import app.template.Template;

public final class SplashInjector {
  public static void setWidget(SplashActivity instance, ContentSource value) {instance.catalogLoader = value;}

  public static void setHelper(SplashActivity instance, Template.TemplateFactory value) {instance.carouselPreloader = value;}
}
