package dagger.android;

/**
 * A single-method interface whose a() returns an AndroidInjector.
 */
public interface c_2 {

	AndroidInjector a();
}
