// Stand-in for a measurement setup parameter type (library internal) that only selects a TaskRunner constructor.
package setup;

public final class SetupParams {
}
