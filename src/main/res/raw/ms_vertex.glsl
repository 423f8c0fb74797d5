// Camera stage: the quad as given, its texture coordinates through the camera's transform.
attribute vec4 position;
attribute vec4 inputTextureCoordinate;
uniform mat4 textureTransform;
varying vec2 textureCoordinate;

void main() {
    gl_Position = position;
    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;
}
