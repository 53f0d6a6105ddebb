// Textured mesh lit by an ambient light and two spot lights: passes world position, normal and
// texture coordinates on to the fragment shader.
uniform mat4 u_mViewProectionMatrix;
uniform mat4 u_ModelMatrix;

attribute vec4 a_Position;
attribute vec3 a_Normal;
attribute vec2 a_TexCoordinate;

varying vec3 v_Position;
varying vec3 v_Normal;
varying vec2 v_TexCoordinate;

void main() {
    vec4 worldPosition = u_ModelMatrix * a_Position;
    v_Position = worldPosition.xyz;
    v_Normal = (u_ModelMatrix * vec4(a_Normal, 0.0)).xyz;
    v_TexCoordinate = a_TexCoordinate;
    gl_Position = u_mViewProectionMatrix * worldPosition;
}
