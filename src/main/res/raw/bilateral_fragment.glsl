// Bilateral blur pass: Gaussian weights (sigma 2 samples) times 1 - colour distance from the
// centre * distanceNormalizationFactor, so edges keep their sharpness.
precision mediump float;
uniform sampler2D inputImageTexture;
uniform float distanceNormalizationFactor;
varying highp vec2 textureCoordinate;
varying highp vec2 blurCoordinates[9];

void main()
{
    vec4 central = texture2D(inputImageTexture, blurCoordinates[4]);
    vec4 sum = vec4(0.0);
    float total = 0.0;
    for (int i = 0; i < 9; i++) {
        vec4 around = texture2D(inputImageTexture, blurCoordinates[i]);
        float offset = float(i - 4);
        float weight = exp(-offset * offset / 8.0)
                * (1.0 - min(distance(around, central) * distanceNormalizationFactor, 1.0));
        sum += around * weight;
        total += weight;
    }
    gl_FragColor = sum / total;
}
