uniform mat4 uMVPMatrix;
uniform vec2 uUVData[4];
uniform float uOffset;
attribute vec4 aPosition;
attribute vec2 aTextureCoord;
varying vec2 vAtlasCoord;
varying vec2 vSkinCoord;

void main() {
    gl_Position = uMVPMatrix * aPosition;
    vAtlasCoord = uUVData[0] + aTextureCoord * uUVData[1];
    // the skin scrolls along the body as the frame counter advances
    vSkinCoord = aTextureCoord + vec2(uOffset * 0.01, 0.0);
}
