package unnamed;

/** What the server screen shows while connected: the elapsed time and the traffic, as text. */
public final class ConnectionInfo {
  public final String elapsedTime;
  public final String traffic;

  public ConnectionInfo(String elapsedTime, String traffic) {
    this.elapsedTime = elapsedTime;
    this.traffic = traffic;
  }
}
