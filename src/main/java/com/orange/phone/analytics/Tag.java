/*
 * Wraps tag strings in four separate holder types for the tracking system. Each holder keeps the
 * string it was built with and returns it from toString, except Event, which also carries an
 * optional type.
 */
package com.orange.phone.analytics;

/**
 * Container for all tag types used with the tracking system.
 */
public class Tag {

	public static class Activity {
		private final String mTag;

		public Activity(String pTag) {
			mTag = pTag;
		}

		/**
		 * Returns the tag string itself; Activity has no separate type field.
		 */
		public String getType() {
			return mTag;
		}

		@Override
		public String toString() {
			return mTag;
		}
	}

	public static class Attribute {
		private final String mTag;

		public Attribute(String pTag) {
			mTag = pTag;
		}

		public String getTag() {
			return mTag;
		}

		@Override
		public String toString() {
			return mTag;
		}
	}

	public static class Error {
		private final String mTag;

		public Error(String pTag) {
			mTag = pTag;
		}

		@Override
		public String toString() {
			return mTag;
		}
	}

	public static class Event {
		private final String mTag;
		private String mType = null;

		public Event(String pTag) {
			mTag = pTag;
		}

		public Event(String pTag, String pType) {
			mTag = pTag;
			mType = pType;
		}

		public String getTag() {
			return mTag;
		}

		public String getType() {
			return mType;
		}

		@Override
		public String toString() {
			// Joins tag and type with a space. With the one-argument constructor the type stays
			// null, so new Event("x").toString() gives "x null".
			return mTag + " " + mType;
		}
	}
}
