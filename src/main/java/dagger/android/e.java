package dagger.android;

/**
 * A single-method interface whose a() returns a b_2.
 */
public interface e {

	b_2 a();
}
