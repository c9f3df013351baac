package core;

/**
 * State slot of the ride tabs dialog; the dialog keeps the field and nothing sets it.
 */
public final class DialogState {
}
