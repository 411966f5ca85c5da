uniform mat4 uMVPMatrix;
uniform mat4 uOMatrix;
attribute vec4 aPosition;
attribute vec3 N;
varying vec3 vNormal;
varying vec3 vPosition;

void main() {
    gl_Position = uMVPMatrix * aPosition;
    vPosition = (uOMatrix * aPosition).xyz;
    vNormal = normalize((uOMatrix * vec4(N, 0.0)).xyz);
}
