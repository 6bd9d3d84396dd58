/*
 * Tests RangeValueConvert, which rewrites @RangeConvert string fields in place by looking up a
 * context, a key and the current value among RangeValueSourceModel rows. The key is the field name
 * unless the annotation gives a value, and a bare annotation matches rows under "default". The
 * cases cover direct fields, nested objects, lists and sets, and values that must stay unchanged.
 * Object graphs holding leaf list items, enums, static fields and a reference cycle are covered
 * too.
 */
package io.gitee.godfunc.common.util.rangevalue;

import static org.assertj.core.api.Assertions.assertThat;

import io.gitee.godfunc.common.util.rangevalue.annotation.RangeConvert;
import io.gitee.godfunc.common.util.rangevalue.model.RangeValueSourceModel;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;

import org.junit.jupiter.api.Test;

class RangeValueConvertTest {

    /**
     * The "9" row has a null target, which is used to show that a null target leaves the source
     * value in place rather than clearing it.
     */
    private final RangeValueConvert convert = new RangeValueConvert(List.of(
            new RangeValueSourceModel("default", "status", "1", "enabled"),
            new RangeValueSourceModel("default", "status", "9", null),
            new RangeValueSourceModel("user", "kind", "A", "admin")));

    @Test
    void mapsAFieldUnderItsNameAndUnderACustomKeyAndContext() {
        User user = new User("1", "A");
        // mapping returns the same instance it changed.
        assertThat(convert.mapping(user)).isSameAs(user);
        assertThat(user.status).isEqualTo("enabled");
        assertThat(user.type).isEqualTo("admin");
    }

    @Test
    void mapsNestedObjectsListsAndSets() {
        Group group = new Group(new User("1", "B"), List.of(new User("1", "A")), Set.of(new User("0", "A")));
        convert.mapping(group);
        assertThat(group.owner.status).isEqualTo("enabled");
        assertThat(group.members).singleElement().extracting(u -> u.status, u -> u.type)
                .containsExactly("enabled", "admin");
        // The guest has status "0", which has no row, so only its type changes from "A" to
        // "admin".
        assertThat(group.guests).singleElement().extracting(u -> u.status, u -> u.type)
                .containsExactly("0", "admin");
    }

    @Test
    void leavesTheValueWithoutAMatchANullTargetOrModels() {
        User unmatched = new User("0", "B");
        User nullTarget = new User("9", "A");
        User noModels = new User("1", "A");
        convert.mapping(unmatched);
        convert.mapping(nullTarget);
        // An empty model list leaves every field unchanged.
        new RangeValueConvert(List.of()).mapping(noModels);
        assertThat(unmatched.status + unmatched.type).isEqualTo("0B");
        assertThat(nullTarget.status).isEqualTo("9");
        assertThat(noModels.status + noModels.type).isEqualTo("1A");
    }

    @Test
    void keepsLeafAndNullListItemsEnumsAndStaticFieldsAndStopsAtACycle() {
        Node node = new Node("1", Kind.A, Arrays.asList("x", 2, null), null);
        // The parent points back to node and forms a cycle; mapping must still finish and convert
        // both statuses.
        node.parent = new Node("1", Kind.A, List.of(), node);
        convert.mapping(node);
        assertThat(node.status + node.parent.status).isEqualTo("enabledenabled");
        // Strings, numbers and null items inside the list stay as they were.
        assertThat(node.tags).containsExactly("x", 2, null);
        assertThat(node.kind).isSameAs(Kind.A);
    }

    @AllArgsConstructor
    static class User {
        @RangeConvert
        String status;
        @RangeConvert(context = "user", value = "kind")
        String type;
    }

    @AllArgsConstructor
    static class Group {
        User owner;
        List<User> members;
        Set<User> guests;
    }

    enum Kind { A }

    @AllArgsConstructor
    static class Node {
        static final Object LOCK = new Object();
        @RangeConvert
        String status;
        Kind kind;
        List<Object> tags;
        Node parent;
    }
}
