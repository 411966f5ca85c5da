precision mediump float;
uniform vec4 uColor;
uniform vec3 uLightPos;
uniform vec3 uCameraPos;
varying vec3 vNormal;
varying vec3 vPosition;

void main() {
    vec3 l = normalize(uLightPos - vPosition);
    vec3 v = normalize(uCameraPos - vPosition);
    float diffuse = max(dot(vNormal, l), 0.0);
    float specular = pow(max(dot(reflect(-l, vNormal), v), 0.0), 16.0);
    gl_FragColor = vec4(uColor.rgb * diffuse + vec3(specular), uColor.a);
}
