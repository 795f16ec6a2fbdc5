package dagger.android;

/**
 * A single-method interface whose a() returns an AndroidInjector.
 */
public interface e {

	AndroidInjector a();
}
