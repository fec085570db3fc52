// Stand-in for Minecraft's Vec3d (class_243): an immutable double x/y/z vector.
package net.minecraft;

public final class class_243 {
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    public double method_1022(class_243 other) {
        return Math.sqrt(method_1028(other.field_1352, other.field_1351, other.field_1350));
    }

    public double method_1028(double x, double y, double z) {
        double dx = x - field_1352;
        double dy = y - field_1351;
        double dz = z - field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_243 vec && Double.compare(vec.field_1352, field_1352) == 0
                && Double.compare(vec.field_1351, field_1351) == 0 && Double.compare(vec.field_1350, field_1350) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(field_1352) * 961 + Double.hashCode(field_1351) * 31 + Double.hashCode(field_1350);
    }

    @Override
    public String toString() {
        return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")";
    }
}
