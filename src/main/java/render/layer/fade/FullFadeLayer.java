/*
 * Draws one quad across the view in the light state's override color, blended over what is already
 * drawn, and draws nothing when that color is null or its alpha is 0 or less. upload has to
 * succeed before render: it writes the indices, creates the vertex array and records the four
 * fixed corner positions in it. render then only rewrites the per-vertex colors, sets the matrix
 * uniform and issues the draw. That matrix comes from a MatrixOps reset once in the constructor,
 * so every frame uses the same matrix.
 */
package render.layer.fade;

import app.game.session.GameSession2;
import app.render.buffer.FloatVertexBuffer;
import app.render.buffer.PrimitiveType;
import app.render.buffer.ShortIndexBuffer;
import app.render.color.Color;
import app.render.gl.MatrixOps;
import app.render.gl.RenderApi;
import app.render.gl.VertexAttribute;
import app.render.layer.LayerOffsets;
import app.render.shader.ColorProgram;
import app.render.shape.ShapeRegistry;
import app.render.tiles.TileLayer;
import app.texture.source.TextureGroup;
import app.world.config.MapRegistry;

/**
 * Covers the whole screen with the overlay color while that color is not fully transparent.
 */
public class FullFadeLayer<U> implements TileLayer<U> {

	/**
	 * Four corners in order; as a triangle fan they form triangles 0-1-2 and 0-2-3, which together
	 * fill the quad.
	 */
	private static final short[] INDICES = new short[] {
		0,
		1,
		2,
		3,
	};

	private final int[] vertexArray = new int[1];
	private final ColorProgram<U> program;
	private final RenderApi<U> device;
	private final FloatVertexBuffer<U> vertexBuffer;
	private final ShortIndexBuffer<U> indexBuffer;
	/**
	 * Holds the array from getMatrix after reset, not a color; render sends it as the matrix
	 * uniform.
	 */
	private final float[] fadeColor;

	public FullFadeLayer(final ShapeRegistry shapeRegistry, final MapRegistry mapRegistry,
		final ColorProgram<U> program, final RenderApi<U> renderStateHandle) {
		this.program = program;
		this.device = renderStateHandle;
		this.vertexBuffer = new FloatVertexBuffer<>(renderStateHandle, 16);
		this.indexBuffer = new ShortIndexBuffer<>(renderStateHandle, INDICES.length);

		final MatrixOps<U> matrices = renderStateHandle.acquireMatrixOps();

		matrices.reset();
		this.fadeColor = matrices.getMatrix();
	}

	@Override
	public void render(final GameSession2<U> session, final U renderStateHandle) {
		final Color color = session.getCacheState().getLightState().getOverride();

		// With no override, or a fully transparent one, nothing is drawn and no program, texture
		// or blend state is changed.
		if (color == null || color.alpha() <= 0f) {
			return;
		}

		session.getProgramBase().setProgram(renderStateHandle, this.program);

		session.getProgramBase().setState(renderStateHandle, TextureGroup.TILES);
		// One and one-minus-source-alpha: the fragment color is added as given while the scene
		// behind is scaled by 1 − alpha, so alpha 0.25 keeps 75% of the scene.
		session.getProgramBase().setBlend(renderStateHandle, true, device.getBlendFactorOne(),
			device.getBlendFactorOneMinusSrcAlpha());
		device.bindVertexArray(renderStateHandle, this.vertexArray[0]);
		vertexBuffer.rewind();

		final VertexAttribute<U> srcColor = program.getSrcColorAttribute();

		// The same RGBA goes on all four vertices, so the quad is flat; there is one color per
		// position written in upload.
		vertexBuffer.putFloat(color.red());
		vertexBuffer.putFloat(color.green());
		vertexBuffer.putFloat(color.blue());
		vertexBuffer.putFloat(color.alpha());

		vertexBuffer.putFloat(color.red());
		vertexBuffer.putFloat(color.green());
		vertexBuffer.putFloat(color.blue());
		vertexBuffer.putFloat(color.alpha());

		vertexBuffer.putFloat(color.red());
		vertexBuffer.putFloat(color.green());
		vertexBuffer.putFloat(color.blue());
		vertexBuffer.putFloat(color.alpha());

		vertexBuffer.putFloat(color.red());
		vertexBuffer.putFloat(color.green());
		vertexBuffer.putFloat(color.blue());
		vertexBuffer.putFloat(color.alpha());

		vertexBuffer.upload(renderStateHandle);

		// Sets up only the color attribute here, because the position attribute was already stored
		// in the vertex array by upload.
		device.bindAttribute(renderStateHandle, srcColor);
		program.getMatrixUniform().setFloats(renderStateHandle, fadeColor);
		indexBuffer.upload(renderStateHandle);

		device.drawElements(renderStateHandle, PrimitiveType.TRIANGLE_FAN, indexBuffer.getCount());
		device.bindVertexArray(renderStateHandle, 0);
	}

	@Override
	public boolean upload(final GameSession2<U> session, final U renderStateHandle) {
		if (!vertexBuffer.initialize(renderStateHandle)) {
			return false;
		}

		if (!indexBuffer.initialize(renderStateHandle)) {
			return false;
		}

		indexBuffer.rewind();
		indexBuffer.putIndices(INDICES);

		// 12 floats, which are the x, y, z of four corners; no field keeps this buffer, and its
		// data is reached through the vertex array bound below.
		final FloatVertexBuffer<U> positions
			= new FloatVertexBuffer<>(device, 12);

		positions.initialize(renderStateHandle);
		positions.rewind();
		positions.putFloat(-1.0f);
		positions.putFloat(1.0f);
		positions.putFloat(LayerOffsets.layerOffsetLarge());


		positions.putFloat(-1.0f);
		positions.putFloat(-1.0f);
		positions.putFloat(LayerOffsets.layerOffsetLarge());

		positions.putFloat(1.0f);
		positions.putFloat(-1.0f);
		positions.putFloat(LayerOffsets.layerOffsetLarge());

		positions.putFloat(1.0f);
		positions.putFloat(1.0f);
		positions.putFloat(LayerOffsets.layerOffsetLarge());

		// This fills vertexArray[0], which this method and render then pass to bindVertexArray.
		device.generateVertexArrays(renderStateHandle, 1, this.vertexArray, 0);

		// The array is bound before positions are uploaded and attributes enabled, so that setup
		// is stored in it; unbinding at the end keeps later calls from altering it.
		device.bindVertexArray(renderStateHandle, this.vertexArray[0]);

		positions.upload(renderStateHandle);

		this.program.getSrcColorAttribute().enable(renderStateHandle);
		this.program.getPositionAttribute().enable(renderStateHandle);
		this.program.getPositionAttribute().bind(renderStateHandle);

		device.unbindArrayBuffer(renderStateHandle);
		device.bindVertexArray(renderStateHandle, 0);

		return true;
	}

	@Override
	public String getName() {
		return "Full Fade Layer";
	}
}
