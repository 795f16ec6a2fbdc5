package dagger.android;

/**
 * A single-method interface whose a() returns an AndroidInjector.
 */
public interface d_2 {

	AndroidInjector a();
}
