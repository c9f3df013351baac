package br.com.midemex;

/**
 * Holds the activity given at construction; the reference never changes.
 */
public final class AcharPassageiroRef {
  public final AcharPassageiroActivity activity;

  public AcharPassageiroRef(AcharPassageiroActivity acharpassageiroactivity) {
    this.activity = acharpassageiroactivity;
  }
}
