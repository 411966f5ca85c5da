precision mediump float;
uniform sampler2D sTexture;
uniform sampler2D sDiffTex;
uniform float uKd;
uniform float uKs;
uniform float uBrightness; // GLSnakeShader's parm, which nothing drives: Kd sets the shading
varying vec2 vAtlasCoord;
varying vec2 vSkinCoord;

// the atlas holds the shape (alpha) and its shading (grey); the skin gives the colour
void main() {
    vec4 shape = texture2D(sTexture, vAtlasCoord);
    vec3 skin = texture2D(sDiffTex, vSkinCoord).rgb;
    vec3 c = skin * shape.r * uKd * 2.0 + vec3(pow(shape.r, 8.0) * uKs);
    gl_FragColor = vec4(c * shape.a, shape.a);
}
