precision mediump float;
uniform sampler2D sTexture;
uniform float uBrightness;
varying vec2 vTextureCoord;

void main() {
    vec4 c = texture2D(sTexture, vTextureCoord);
    gl_FragColor = vec4(c.rgb * uBrightness, c.a);
}
