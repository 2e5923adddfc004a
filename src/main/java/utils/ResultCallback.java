package utils;

/**
 * Callback that receives a boolean result.
 */
public interface ResultCallback {
  public void onResult(boolean result);
}
