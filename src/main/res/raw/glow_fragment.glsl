// Glow: where the luminance changes within the glow radius (a share of the frame, set on
// pixelWidth x pixelHeight pixels), glowColor is laid over the picture.
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec4 glowColor;
uniform float glow;
uniform float pixelWidth;
uniform float pixelHeight;

void main()
{
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    float center = dot(base.rgb, vec3(0.2125, 0.7154, 0.0721));
    highp vec2 radius = vec2(glow * 0.1) * vec2(1.0, pixelWidth / pixelHeight);
    float edge = 0.0;
    for (int i = 0; i < 8; i++) {
        float angle = float(i) * 0.7853982;
        vec3 around = texture2D(inputImageTexture, textureCoordinate + vec2(cos(angle), sin(angle)) * radius).rgb;
        edge = max(edge, abs(dot(around, vec3(0.2125, 0.7154, 0.0721)) - center));
    }
    gl_FragColor = vec4(mix(base.rgb, glowColor.rgb, clamp(edge * 2.0, 0.0, 1.0) * glowColor.a), base.a);
}
