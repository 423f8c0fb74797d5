// Camera stage: the camera picture, smoothed with its four neighbours one step away
// (singleStepOffset) by params.x, then lit by brightness.
#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 textureCoordinate;
uniform samplerExternalOES inputImageTexture;
uniform vec2 singleStepOffset;
uniform vec4 params;
uniform float brightness;

void main() {
    vec4 centre = texture2D(inputImageTexture, textureCoordinate);
    vec4 around = texture2D(inputImageTexture, textureCoordinate + vec2(singleStepOffset.x, 0.0))
            + texture2D(inputImageTexture, textureCoordinate - vec2(singleStepOffset.x, 0.0))
            + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, singleStepOffset.y))
            + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, singleStepOffset.y));
    vec3 smoothed = mix(centre.rgb, around.rgb * 0.25, params.x * 0.5);
    gl_FragColor = vec4(clamp(smoothed + vec3(brightness), 0.0, 1.0), 1.0);
}
