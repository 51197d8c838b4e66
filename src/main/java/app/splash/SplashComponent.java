/*
 * Declares the one method that fills a splash activity's dependencies.
 */
package app.splash;

import com.callelin.splashscreen.SplashActivity;

public interface SplashComponent {
  void injectSplashActivity(SplashActivity arg);
}
