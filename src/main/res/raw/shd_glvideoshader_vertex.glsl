uniform mat4 uMVPMatrix;
uniform vec2 uUVData[4];
attribute vec4 aPosition;
attribute vec2 aTextureCoord;
varying vec2 vTextureCoord;

void main() {
    gl_Position = uMVPMatrix * aPosition;
    vTextureCoord = uUVData[0] + aTextureCoord * uUVData[1];
}
