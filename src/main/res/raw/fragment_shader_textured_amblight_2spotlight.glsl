// Texture times mesh colour, lit by the ambient light (a point light at u_AmbientLightPosition)
// and two spot lights. A spot light is two vec4: position and strength, then direction and the
// cosine of its cone; strength 0 turns it off. Pixels outside u_drawArea (x, y, width, height)
// are not drawn.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

uniform sampler2D u_Texture;
uniform vec4 u_MeshColor;
uniform vec3 u_AmbientLightPosition;
uniform vec4 u_SpotLight0[2];
uniform vec4 u_SpotLight1[2];
uniform vec4 u_drawArea;

varying vec3 v_Position;
varying vec3 v_Normal;
varying vec2 v_TexCoordinate;

float spotLight(vec4 light[2], vec3 normal) {
    if (light[0].w == 0.0) {
        return 0.0;
    }
    vec3 toPixel = normalize(v_Position - light[0].xyz);
    if (dot(toPixel, normalize(light[1].xyz)) < light[1].w) {
        return 0.0;
    }
    return light[0].w * max(dot(normal, -toPixel), 0.0);
}

void main() {
    if (gl_FragCoord.x < u_drawArea.x || gl_FragCoord.x > u_drawArea.x + u_drawArea.z
            || gl_FragCoord.y < u_drawArea.y || gl_FragCoord.y > u_drawArea.y + u_drawArea.w) {
        discard;
    }
    vec3 normal = normalize(v_Normal);
    float ambient = 0.4 + 0.6 * max(dot(normal, normalize(u_AmbientLightPosition - v_Position)), 0.0);
    float light = ambient + spotLight(u_SpotLight0, normal) + spotLight(u_SpotLight1, normal);
    vec4 color = texture2D(u_Texture, v_TexCoordinate) * u_MeshColor;
    gl_FragColor = vec4(color.rgb * light, color.a);
}
