// Stand-in for Minecraft's ActionResult (class_1269): the outcome of an interaction; only PASS is needed.
package net.minecraft;

public interface class_1269 {
    class_1269.class_9859 field_5811 = new class_1269.class_9859();

    // ActionResult.Pass
    final class class_9859 implements class_1269 {
        private class_9859() {
        }

        @Override
        public String toString() {
            return "PASS";
        }
    }
}
