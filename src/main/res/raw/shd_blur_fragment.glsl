precision mediump float;
uniform sampler2D sTexture;
uniform int uDir;
varying vec2 vTextureCoord;

// five taps along x (uDir 0) or y (uDir 1)
void main() {
    vec2 step = uDir == 0 ? vec2(1.0 / 256.0, 0.0) : vec2(0.0, 1.0 / 256.0);
    vec4 sum = texture2D(sTexture, vTextureCoord) * 0.4;
    sum += texture2D(sTexture, vTextureCoord - step) * 0.2;
    sum += texture2D(sTexture, vTextureCoord + step) * 0.2;
    sum += texture2D(sTexture, vTextureCoord - 2.0 * step) * 0.1;
    sum += texture2D(sTexture, vTextureCoord + 2.0 * step) * 0.1;
    gl_FragColor = sum;
}
