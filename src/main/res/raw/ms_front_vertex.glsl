// Sticker stage: the quad placed by uMVPMatrix, its texture coordinates through textureTransform.
attribute vec4 position;
attribute vec4 inputTextureCoordinate;
uniform mat4 uMVPMatrix;
uniform mat4 textureTransform;
varying vec2 textureCoordinate;

void main() {
    gl_Position = uMVPMatrix * position;
    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;
}
