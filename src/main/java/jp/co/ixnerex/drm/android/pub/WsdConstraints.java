/*
 * Holds a usage constraint made of an optional remaining count and a required validity term, and
 * decides whether both allow use right now. Term stores its bounds as epoch milliseconds, with
 * null meaning an open side. getState places a time against those bounds, and isEffective combines
 * that result with the count state.
 */
package jp.co.ixnerex.drm.android.pub;

import java.util.Date;

public class WsdConstraints {

    /**
     * Null means no count limit; zero or any negative value counts as none left.
     */
    public final Integer remainingCount;
    public final Term term;

    public static enum CountState {
        UNLIMITED,
        REMAINING,
        NO_MORE
    }
    public static enum TermState {
        UNLIMITED,
        BEFORE_START,
        INSIDE,
        AFTER_END
    }

    public static final class Term {
        public final Long start;
        public final Long end;

        /**
         * Shared instance that make returns when both dates are null; equals compares by value, so
         * it also matches new Term(null, null).
         */
        private static final Term EMPTY = new Term(null, null);

        private Term(final Long start, final Long end) {
            this.start = start;
            this.end = end;
        }

        private static Long toMillis(final Date date) {
            return date == null ? null : date.getTime();
        }

        /**
         * Compares Long values, not references: two nulls are equal, and one null against a value
         * is not.
         */
        private static boolean sameValue(final Long l0, final Long l1) {
            if (l0 == null || l1 == null) {
                return l0 == l1;
            }
            return l0.longValue() == l1.longValue();
        }

        /**
         * For example, make(null, null) gives EMPTY, while make(d, null) keeps only a start bound.
         */
        public static Term make(final Date start, final Date end) {
            if (start != null || end != null) {
                return new Term(toMillis(start), toMillis(end));
            }
            return EMPTY;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Term)) {
                return false;
            }
            final Term t = (Term)o;
            return sameValue(start, t.start) && sameValue(end, t.end);
        }

        public final boolean isEmpty() {
            return start == null && end == null;
        }

        public final Date getStartDateOrNull() {
            return start == null ? null : new Date(start);
        }

        public final Date getEndDateOrNull() {
            return end == null ? null : new Date(end);
        }

        public final TermState getState() {
            return getState(null);
        }

        /**
         * Null millis means the current clock. With start=1000 and end=2000: now=999 gives
         * BEFORE_START, 1500 gives INSIDE, and 2000 gives AFTER_END, because the end is exclusive.
         * With only a start, any now >= start gives UNLIMITED.
         */
        public final TermState getState(final Long millis) {
            if (isEmpty()) {
                return TermState.UNLIMITED;
            }
            final long now = millis != null ? millis : new Date().getTime();
            if (start != null && now < start) {
                return TermState.BEFORE_START;
            }
            if (end == null) {
                return TermState.UNLIMITED;
            } else if (now < end) {
                return TermState.INSIDE;
            } else {
                return TermState.AFTER_END;
            }
        }

    }

    public WsdConstraints(final Integer remainingCount, final Term term) {
        // A missing term must be passed as Term.make(null, null), not as null.
        if (term == null) {
            throw new NullPointerException();
        }
        this.remainingCount = remainingCount;
        this.term = term;
    }

    public CountState getCountState() {
        if (remainingCount == null) {
            return CountState.UNLIMITED;
        }
        return remainingCount > 0 ? CountState.REMAINING : CountState.NO_MORE;
    }

    /**
     * Reads the clock on each call. It returns false for NO_MORE, BEFORE_START or AFTER_END, and
     * true for every other combination.
     */
    public boolean isEffective() {
        switch (getCountState()) {
        case NO_MORE:
            return false;
        default:
            switch (term.getState()) {
            case BEFORE_START:
            case AFTER_END:
                return false;
            default:
                return true;
            }
        }
    }

}
