precision mediump float;

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform vec2 singleStepOffset;
uniform float params;

vec3 centre;
vec3 sum;
float total;

// Samples far from the centre's colour count less, so that edges stay sharp.
void addSample(vec2 steps) {
    vec3 colour = texture2D(inputImageTexture, textureCoordinate + steps * singleStepOffset).rgb;
    float weight = 1.0 - min(distance(colour, centre) * 4.0, 1.0);
    sum += colour * weight;
    total += weight;
}

// Smooths the skin with one ring of samples, for screens with fewer pixels to fill.
void main() {
    vec4 pixel = texture2D(inputImageTexture, textureCoordinate);
    centre = pixel.rgb;
    sum = centre;
    total = 1.0;
    addSample(vec2(0.0, -3.0));
    addSample(vec2(3.0, 0.0));
    addSample(vec2(0.0, 3.0));
    addSample(vec2(-3.0, 0.0));
    addSample(vec2(2.0, -2.0));
    addSample(vec2(2.0, 2.0));
    addSample(vec2(-2.0, 2.0));
    addSample(vec2(-2.0, -2.0));
    gl_FragColor = vec4(mix(centre, sum / total, params), pixel.a);
}
