package dagger.android;

/**
 * A single-method interface whose a() returns a b_2.
 */
public interface c_2 {

	b_2 a();
}
