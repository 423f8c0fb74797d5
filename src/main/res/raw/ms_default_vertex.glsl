// Plain stage: the quad placed by uMVPMatrix, its texture coordinates as given.
attribute vec4 position;
attribute vec4 inputTextureCoordinate;
uniform mat4 uMVPMatrix;
varying vec2 textureCoordinate;

void main() {
    gl_Position = uMVPMatrix * position;
    textureCoordinate = inputTextureCoordinate.xy;
}
