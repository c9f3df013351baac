// Stand-in for a play-services TaskCompletionSource as the intent service uses it (library internal).
package app.tasks;

public class CompletionSignal {
}
