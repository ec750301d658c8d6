/*
 * Wraps a java.util.regex Matcher as a TextMatch with two views of its capture groups. getGroups
 * gives a list of group strings, built on first call and cached. The groups field gives MatchGroup
 * objects that carry ranges. Both views read the matcher on every access rather than copying, and
 * both count groupCount() + 1 so group 0, the whole match, is included.
 */
package app.core;

import java.util.Iterator;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

final class MatchGroupCollection implements TextMatch {
    /**
     * Null until the first getGroups call, then reused for later calls.
     */
    private List groupList;
    private final Matcher matcher;
    private final CharSequence input;
    private final MatchGroups groups;

    public MatchGroupCollection(Matcher matcher, CharSequence input) {
        Intrinsics.checkNotNullParameter(matcher, "matcher");
        Intrinsics.checkNotNullParameter(input, "input");
        this.matcher = matcher;
        this.input = input;
        this.groups = new Groups();
    }

    @Override
    public List getGroups() {
        if (this.groupList == null) {
            this.groupList = new BaseList() {
                @Override
                public int getSize() {
                    // For example, the pattern "(a)(b)" gives a size of 3: the whole match plus
                    // two groups.
                    return MatchGroupCollection.matchResultOf(MatchGroupCollection.this).groupCount() + 1;
                }

                @Override
                public final boolean contains(Object element) {
                    // Only a String can equal an element, so any other type returns false without
                    // a search.
                    if (element instanceof String) {
                        return containsString((String) element);
                    }
                    return false;
                }

                @Override
                public String get(int index) {
                    String group = MatchGroupCollection.matchResultOf(MatchGroupCollection.this).group(index);
                    // A group that took no part in the match maps to "" instead of null. For
                    // example, "(x)?y" against "y" gives "" at index 1.
                    return group == null ? "" : group;
                }

                @Override
                public final int indexOf(Object element) {
                    if (element instanceof String) {
                        return indexOfString((String) element);
                    }
                    return -1;
                }

                @Override
                public final int lastIndexOf(Object element) {
                    if (element instanceof String) {
                        return lastIndexOfString((String) element);
                    }
                    return -1;
                }

                public boolean containsString(String str) {
                    return super.contains(str);
                }

                public int indexOfString(String str) {
                    return super.indexOf(str);
                }

                public int lastIndexOfString(String str) {
                    return super.lastIndexOf(str);
                }
            };
        }
        List list = this.groupList;
        Intrinsics.checkNotNull(list);
        return list;
    }

    @Override
    public TextMatch.Destructured getDestructured() {
        return TextMatch.DefaultImpls.getDestructured(this);
    }

    public static final MatchResult matchResultOf(MatchGroupCollection collection) {
        return collection.getMatchResult();
    }

    private final MatchResult getMatchResult() {
        // A Matcher is itself a MatchResult, so a later find() on it changes what both views
        // return.
        return this.matcher;
    }

    private final class Groups extends BaseCollection implements MatchGroups {
        Groups() {
        }

        @Override
        public int getSize() {
            return MatchGroupCollection.matchResultOf(MatchGroupCollection.this).groupCount() + 1;
        }

        @Override
        public final boolean contains(Object o) {
            // Null is let through on purpose: groupAt yields null elements for groups that took no
            // part in the match.
            if (o == null ? false : !(o instanceof MatchGroup)) {
                return false;
            }
            return containsGroup((MatchGroup) o);
        }

        public boolean containsGroup(MatchGroup group) {
            return super.contains(group);
        }

        @Override
        public boolean isEmpty() {
            // Group 0 always exists, so the collection is never empty.
            return false;
        }

        @Override
        public Iterator iterator() {
            // Maps each group index to its match group
            final class GroupAtIndex extends LambdaBase implements UnaryFunction {
                GroupAtIndex() {
                    super(1);
                }

                public final MatchGroup forIndex(int i) {
                    return Groups.this.groupAt(i);
                }

                @Override
                public Object invoke(Object o) {
                    return forIndex(((Number) o).intValue());
                }
            }
            // Lazily maps each index from 0 to size - 1 through groupAt, so the iterator can
            // return null elements.
            return Sequences.map(CollectionUtils.asSequence(CollectionUtils.indices(this)), new GroupAtIndex()).iterator();
        }

        public MatchGroup groupAt(int i) {
            IntSpan range = RegexUtils.groupRange(MatchGroupCollection.matchResultOf(MatchGroupCollection.this), i);
            MatchGroup group;
            // A negative start means the group took no part in the match
            if (range.getStart().intValue() >= 0) {
                String s = MatchGroupCollection.matchResultOf(MatchGroupCollection.this).group(i);
                Intrinsics.checkNotNullExpressionValue(s, "matchResult.group(index)");
                // Pairs the group text with its start and end range.
                group = new MatchGroup(s, range);
            } else {
                group = null;
            }
            return group;
        }
    }
}
