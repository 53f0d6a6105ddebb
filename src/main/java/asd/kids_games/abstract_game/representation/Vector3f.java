package asd.kids_games.abstract_game.representation;

/**
 * A 3D vector. The arithmetic changes this vector in place.
 */
public class Vector3f {
    public float x, y, z;

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3f(Vector3f v) {
        this(v.x, v.y, v.z);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public float getLength() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * A zero vector stays zero.
     */
    public void normalize() {
        float length = getLength();
        if (length > 0) {
            multiplyByScalar(1 / length);
        }
    }

    public void add(Vector3f v) {
        x += v.x;
        y += v.y;
        z += v.z;
    }

    public void subtract(Vector3f v) {
        x -= v.x;
        y -= v.y;
        z -= v.z;
    }

    public void multiplyByScalar(float scalar) {
        x *= scalar;
        y *= scalar;
        z *= scalar;
    }

    /**
     * Angle between this vector and v, in radians.
     */
    public float ugolMezdeVectorami(Vector3f v) {
        float lengths = getLength() * v.getLength();
        if (lengths == 0) {
            return 0;
        }
        float cos = (x * v.x + y * v.y + z * v.z) / lengths;
        return (float) Math.acos(Math.max(-1, Math.min(1, cos)));
    }

    /**
     * Unit axis v x this: rotating v about it by a positive angle turns v toward this vector.
     */
    public Vector3f getRotationVector(Vector3f v) {
        Vector3f axis = new Vector3f(v.y * z - v.z * y, v.z * x - v.x * z, v.x * y - v.y * x);
        axis.normalize();
        return axis;
    }

    /**
     * Rotates this vector about axis by angle radians (right-hand rule), by Rodrigues' formula.
     */
    public void rotateVectorAroundVector(Vector3f axis, float angle) {
        Vector3f k = new Vector3f(axis);
        k.normalize();
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        float dot = k.x * x + k.y * y + k.z * z;
        float crossX = k.y * z - k.z * y, crossY = k.z * x - k.x * z, crossZ = k.x * y - k.y * x;
        x = x * cos + crossX * sin + k.x * dot * (1 - cos);
        y = y * cos + crossY * sin + k.y * dot * (1 - cos);
        z = z * cos + crossZ * sin + k.z * dot * (1 - cos);
    }
}
